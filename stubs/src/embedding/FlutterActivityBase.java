// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.EngineInstance;

import fragments.FragmentHolder;

import io.flutter.plugin.platform.PlatformPlugin;

/**
 * The activity that hosts the Flutter UI: it makes the engine, adds the engine's fragment, lets the
 * subclass bind its channels and makes the platform plugin.
 */
public class FlutterActivityBase extends Activity {
   public EngineFragment engineFragment;
   public Controller fragmentController;
   public EngineInstance engine;
   public PlatformPlugin platformPlugin;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.engine = new EngineInstance();
      this.fragmentController = new Controller(new FragmentHolder(this.getFragmentManager()));
      this.getFragmentManager().beginTransaction().add(new EngineFragment(), "flutter_fragment").commitNow();
      this.configureFlutterEngine(this.engine);
      this.platformPlugin = new PlatformPlugin(this, this.engine);
   }

   public void configureFlutterEngine(EngineInstance flutterEngine) {
   }

   public static final class Controller {
      public final FragmentHolder host;

      public Controller(FragmentHolder host) {
         this.host = host;
      }
   }
}
