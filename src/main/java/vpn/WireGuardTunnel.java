package vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wireguard.android.backend.GoBackend;

import crypto.TunnelKey;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one WireGuard tunnel, "wg0", brought up and down through the Go backend.
 */
public final class WireGuardTunnel {
    public static final WireGuardTunnel INSTANCE = new WireGuardTunnel();
    public static final String NAME = "wg0";
    public static final ExecutorService executor = VpnServices.EXECUTOR;
    /**
     * Raised by every connect, so the watchdog of an older connect stands down.
     */
    public static final AtomicInteger generation = new AtomicInteger();
    public static GoBackend backend;
    /**
     * The watchdog of the latest connect; a disconnect interrupts it.
     */
    public static Thread watchdog;

    /**
     * Makes the backend, which loads the native library.
     */
    public synchronized void loadLibrary(Context context) {
        if (backend == null) {
            backend = new GoBackend(context.getApplicationContext());
        }
    }

    /**
     * The device's own key, made once and kept in the private preferences.
     */
    public synchronized TunnelKey privateKey(Context context) {
        SharedPreferences preferences = VpnServices.getPrefs(context);
        String stored = preferences.getString("privateKey", null);
        if (stored == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            stored = new TunnelKey(bytes).encoded();
            preferences.edit().putString("privateKey", stored).apply();
        }
        return new TunnelKey(Base64.decode(stored, Base64.NO_WRAP));
    }

    /**
     * The settings map's keys are address, dns, publicKey (the server's), endpoint and allowedIps.
     * They are saved as "config" for the boot and always-on restarts.
     */
    public synchronized void connect(Context context, Map settings) {
        this.loadLibrary(context);
        StringBuilder config = new StringBuilder("[Interface]\nPrivateKey = ").append(this.privateKey(context).encoded());
        appendLine(config, "Address", settings.get("address"));
        appendLine(config, "DNS", settings.get("dns"));
        config.append("\n\n[Peer]");
        appendLine(config, "PublicKey", settings.get("publicKey"));
        appendLine(config, "Endpoint", settings.get("endpoint"));
        appendLine(config, "AllowedIPs", settings.get("allowedIps"));
        VpnServices.getPrefs(context).edit().putString("config", new JSONObject(settings).toString()).apply();
        backend.setState(NAME, true, config.toString());
        watchdog = new Thread(new TunnelWatchdogTask(generation.incrementAndGet(), 0, context));
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void appendLine(StringBuilder config, String name, Object value) {
        if (value != null) {
            config.append('\n').append(name).append(" = ").append(value);
        }
    }

    /**
     * Connects again with the saved "config", if there is one.
     */
    public static void reconnect(Context context) throws JSONException {
        String saved = VpnServices.getPrefs(context).getString("config", null);
        if (saved != null) {
            JSONObject json = new JSONObject(saved);
            Map settings = new HashMap();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, json.get(key));
            }
            INSTANCE.connect(context, settings);
        }
    }

    public static void disconnect(Context context) {
        Thread current = watchdog;
        if (current != null) {
            current.interrupt();
        }
        if (backend != null) {
            backend.setState(NAME, false, null);
        }
    }

    /**
     * Disconnects and removes the saved "config".
     */
    public static void forget(Context context) {
        disconnect(context);
        VpnServices.getPrefs(context).edit().remove("config").apply();
    }

    public static boolean isRunning() {
        return backend != null && backend.getConfig(NAME) != null;
    }

    /**
     * "rx" and "tx" in bytes, and "handshakeMs", the last handshake's time (0 before any).
     */
    public static Map statistics() {
        long[] counters = backend == null ? new long[3] : backend.getStatistics(NAME);
        Map map = new HashMap();
        map.put("rx", counters[0]);
        map.put("tx", counters[1]);
        map.put("handshakeMs", counters[2]);
        return map;
    }
}
