// Stand-in for the WireGuard Go backend, a native library that no registry here serves (see README).
package com.wireguard.android.backend;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each tunnel's state and configuration. No peer answers here, so the counters and the last
 * handshake of a tunnel stay at zero.
 */
public final class GoBackend {
    /**
     * Told when Android starts the VPN as always-on.
     */
    public static AlwaysOnCallback alwaysOnCallback;
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    public GoBackend(Context context) {
    }

    public void setState(String tunnel, boolean up, String config) {
        if (up) {
            this.configs.put(tunnel, config);
            Log.i("GoBackend", tunnel + " up");
        } else if (this.configs.remove(tunnel) != null) {
            Log.i("GoBackend", tunnel + " down");
        }
    }

    /**
     * The configuration of an up tunnel, null when it is down.
     */
    public String getConfig(String tunnel) {
        return this.configs.get(tunnel);
    }

    /**
     * Received bytes, sent bytes and the last handshake's time in ms.
     */
    public long[] getStatistics(String tunnel) {
        return new long[3];
    }

    /**
     * What Android does when it starts the VPN as always-on.
     */
    public static void alwaysOnStart() {
        if (alwaysOnCallback != null) {
            alwaysOnCallback.alwaysOnTriggered();
        }
    }

    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }
}
