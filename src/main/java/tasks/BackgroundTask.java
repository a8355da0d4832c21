package tasks;

import functions.Callback;

/**
 * A task for MainActivity.runInBackground: call runs off the main thread.
 */
public interface BackgroundTask extends Callback {
   @Override
   Object call();
}
