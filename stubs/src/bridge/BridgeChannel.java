// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package bridge;

import channels.MethodResult;

import messaging.Messenger;

/**
 * A channel on which the app calls the UI. The UI here answers nothing.
 */
public final class BridgeChannel {
   public final Messenger messenger;
   public final String name;

   public BridgeChannel(Messenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public void invokeMethod(String method, Object arguments, MethodResult callback) {
      this.messenger.toUi.add(this.name + " " + method + " " + arguments);
   }
}
