// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package channels;

import bridge.BridgeCallHandler;

import messaging.Messenger;

public final class MethodChannelBinder {
   public final Messenger messenger;
   public final String name;

   public MethodChannelBinder(Messenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public void setHandler(BridgeCallHandler handler) {
      this.messenger.handlers.put(this.name, handler);
   }
}
