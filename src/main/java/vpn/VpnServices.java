package vpn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VpnServices {
    /**
     * The one background executor: channel calls, the boot restart and the tunnel's watchdog
     * checks run on it one after another.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The app's private preferences. "config" holds the saved WireGuard connection.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("wireguard", Context.MODE_PRIVATE);
    }
}
