package support;

import android.content.Context;
import android.content.SharedPreferences;

import device.VpnStatus;

import org.json.JSONException;

import vpn.VpnServices;
import vpn.WireGuardTunnel;

/**
 * Which connection boot, always-on and the watchdog restart, and with which protocol.
 */
public final class ConnectionPreferences {
    /**
     * Makes OpenVPN's last connected profile the one that always-on starts (alwaysOnVpn), and
     * answers whether there is a connection to restart: a saved WireGuard config or that profile.
     */
    public static boolean rememberConnection(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String profile = preferences.getString("lastConnectedProfile", null);
        if (profile != null) {
            preferences.edit().putString("alwaysOnVpn", profile).apply();
        }
        return profile != null || VpnServices.getPrefs(context).contains("config");
    }

    public static void setProtocol(Context context, String protocol) {
        VpnServices.getPrefs(context).edit().putString("protocol", protocol).apply();
    }

    /**
     * "openvpn" starts the remembered OpenVPN profile; any other protocol the saved WireGuard
     * config.
     */
    public static void restartConnection(Context context) throws JSONException {
        if ("openvpn".equals(VpnServices.getPrefs(context).getString("protocol", null))) {
            VpnStatus.fallback(context);
        } else {
            WireGuardTunnel.reconnect(context);
        }
    }
}
