// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package android.support.v4.media.session;

import engine.EngineInstance;

/**
 * Registers the generated plugins with the engine. This app has none.
 */
public final class a_2 {
   public static void L(EngineInstance engine) {
   }
}
