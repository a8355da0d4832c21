package device;

import android.content.Context;
import android.provider.Settings;

import de.blinkt.openvpn.VPNHelper;

public final class VpnStatus {
    /**
     * Whether Android's always-on VPN is this app, or null when the setting can't be read.
     */
    public static Boolean alwaysOn(Context context) {
        try {
            return context.getPackageName().equals(Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app"));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Starts the OpenVPN profile remembered for always-on, if there is one.
     */
    public static void fallback(Context context) {
        String profile = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("alwaysOnVpn", null);
        if (profile != null) {
            VPNHelper.startProfile(context, profile);
        }
    }
}
