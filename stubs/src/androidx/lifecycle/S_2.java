// Stand-in for androidx.lifecycle's view-model base, which the app uses under this name (see README).
package androidx.lifecycle;

public abstract class S_2 {
   /**
    * Called when the view model is no longer used.
    */
   public abstract void b();
}
