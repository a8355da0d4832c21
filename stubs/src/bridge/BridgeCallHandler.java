// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package bridge;

public interface BridgeCallHandler {
   void onMethodCall(BridgeCall call, BridgeResult result);
}
