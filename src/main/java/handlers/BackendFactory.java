package handlers;

import android.content.Context;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;

import support.ConnectionPreferences;

import vpn.VpnServices;

/**
 * Kind 7 is the backend's always-on callback: when Android starts the VPN as always-on, the saved
 * connection is restarted in the background.
 */
public final class BackendFactory implements GoBackend.AlwaysOnCallback {
    public final int kind;
    public final Context context;

    public BackendFactory(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void alwaysOnTriggered() {
        VpnServices.EXECUTOR.execute(() -> {
            try {
                ConnectionPreferences.restartConnection(this.context);
            } catch (Throwable e) {
                Log.w("VpnBoot", "could not restart the saved connection", e);
            }
        });
    }
}
