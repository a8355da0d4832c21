/*
 * Reconnects the saved WireGuard configuration when run, logs any failure instead of rethrowing
 * it, and in every case finishes the pending broadcast result it was given.
 */
package jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import vpn.WireGuardTunnel;

/**
 * Kind 5 restarts the saved WireGuard config after a boot, then finishes the broadcast.
 */
public final class BootTask implements Runnable {
    public final Context context;
    public final int kind;
    public final BroadcastReceiver.PendingResult pendingResult;

    public BootTask(Context context, int kind, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.kind = kind;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        try {
            WireGuardTunnel.reconnect(this.context);
        } catch (Throwable e) {
            // Any Throwable is caught and logged, so a failed restart never ends the running
            // thread with an exception.
            Log.w("VpnBoot", "could not restart the saved connection", e);
        } finally {
            // This sits in finally so the broadcast is released even when reconnect throws.
            this.pendingResult.finish();
        }
    }
}
