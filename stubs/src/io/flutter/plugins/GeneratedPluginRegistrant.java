// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package io.flutter.plugins;

import engine.EngineInstance;

/**
 * Registers the generated plugins with the engine. This app has none.
 */
public final class GeneratedPluginRegistrant {
   public static void registerWith(EngineInstance engine) {
   }
}
