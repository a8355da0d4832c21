// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package messaging;

import bridge.BridgeCall;
import bridge.BridgeCallHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import reply.ChannelReply;

/**
 * Carries method calls between the UI and the app: calls from the UI go to the handler bound to
 * their channel, and what the app sends to the UI is kept in order in toUi.
 */
public final class Messenger {
   public final Map<String, BridgeCallHandler> handlers = new HashMap<>();
   public final List<String> toUi = new CopyOnWriteArrayList<>();

   public void send(String channel, BridgeCall call, ChannelReply reply) {
      BridgeCallHandler handler = this.handlers.get(channel);
      if (handler == null) {
         reply.notImplemented();
      } else {
         handler.onMethodCall(call, reply);
      }
   }
}
