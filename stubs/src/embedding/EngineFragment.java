// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package embedding;

import android.app.Fragment;

public class EngineFragment extends Fragment {
   public final Config config = new Config();

   public static final class Config {
      /**
       * Whether the fragment's engine already has its plugins.
       */
      public boolean ready;
   }
}
