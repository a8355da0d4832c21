// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package fragments;

import android.app.FragmentManager;

public final class FragmentHolder {
   public final FragmentManager fragmentManager;

   public FragmentHolder(FragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
   }
}
