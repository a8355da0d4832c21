// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package engine;

import dart.EngineComponents;

public final class EngineInstance {
   public final EngineComponents components = new EngineComponents();
}
