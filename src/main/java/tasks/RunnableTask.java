package tasks;

import android.app.Activity;

import channels.MethodResult;

import functions.Callback;

/**
 * Runs the task on the executor that it is given to and answers the result on the main thread:
 * success with the task's value, or the error "wireguard" with the failure's message.
 */
public final class RunnableTask implements Runnable {
   public final Callback task;
   public final Activity activity;
   public final MethodResult result;
   public final int kind;

   public RunnableTask(Callback task, Activity activity, MethodResult result, int kind) {
      this.task = task;
      this.activity = activity;
      this.result = result;
      this.kind = kind;
   }

   @Override
   public void run() {
      try {
         Object value = this.task.call();
         this.activity.runOnUiThread(() -> this.result.success(value));
      } catch (Throwable e) {
         String message = e.getMessage() == null ? e.toString() : e.getMessage();
         this.activity.runOnUiThread(() -> this.result.error("wireguard", message, null));
      }
   }
}
