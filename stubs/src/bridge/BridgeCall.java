// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package bridge;

import java.util.Map;

public final class BridgeCall {
   public final String method;
   public final Object arguments;

   public BridgeCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /**
    * The named argument, or null when there is none or the arguments are no map.
    */
   public Object argument(String key) {
      return this.arguments instanceof Map ? ((Map) this.arguments).get(key) : null;
   }
}
