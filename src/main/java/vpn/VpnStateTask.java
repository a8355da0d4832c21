/*
 * Does the background work behind the boot and tunnel method calls, with kind choosing the job;
 * call() returns the value sent back as the reply. Kind 0 forgets the tunnel and returns the
 * activity's boot state. Kind 1 checks whether WireGuard can run. Kind 2 returns the public key.
 * Kind 3 disconnects, and any other kind forgets the tunnel; these last two return null.
 */
package vpn;

import android.util.Log;

import app.bralato.client.MainActivity;

import keys.TunnelKeyPair;

import tasks.BackgroundTask;

public final class VpnStateTask implements BackgroundTask {
    public final int kind;
    public final MainActivity activity;

    public VpnStateTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Object failure = null;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                WireGuardTunnel.forget(activity);
                return activity.collectBootState();
            case 1:
                WireGuardTunnel tunnel = WireGuardTunnel.INSTANCE;
                // Reports TRUE, or the name of the part that does not work
                try {
                    tunnel.loadLibrary(activity);
                } catch (Throwable e) {
                    Log.w("WgTunnel", "the WireGuard library does not load", e);
                    failure = "library";
                    // failure was just set, so this returns library and skips the key checks.
                    return failure == null ? Boolean.TRUE : failure;
                }
                try {
                    // A key pair is built from the stored private key. An empty encoded public key
                    // gives key, and any throw along the way gives keystore.
                    if (new TunnelKeyPair(tunnel.privateKey(activity)).publicKey.encoded().length() <= 0) {
                        failure = "key";
                    }
                } catch (Throwable e) {
                    Log.w("WgTunnel", "the secure storage does not work", e);
                    failure = "keystore";
                }
                return failure == null ? Boolean.TRUE : failure;
            case 2:
                return new TunnelKeyPair(WireGuardTunnel.INSTANCE.privateKey(activity)).publicKey.encoded();
            case 3:
                WireGuardTunnel.disconnect(activity);
                return null;
            default:
                WireGuardTunnel.forget(activity);
                return null;
        }
    }
}
