// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package systemui;

import bridge.BridgeChannel;

/**
 * The platform channel "flutter/platform", on which system bar changes reach the UI.
 */
public final class SystemUiChannel {
   public final BridgeChannel channel;

   public SystemUiChannel(BridgeChannel channel) {
      this.channel = channel;
   }
}
