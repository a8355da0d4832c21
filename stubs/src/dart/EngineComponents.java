// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package dart;

import messaging.Messenger;

public final class EngineComponents {
   public final Messenger messenger = new Messenger();
}
