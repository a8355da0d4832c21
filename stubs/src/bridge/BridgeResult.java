// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package bridge;

import channels.MethodResult;

public interface BridgeResult extends MethodResult {
}
