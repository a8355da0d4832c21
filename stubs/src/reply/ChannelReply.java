// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package reply;

import bridge.BridgeResult;

public interface ChannelReply extends BridgeResult {
}
