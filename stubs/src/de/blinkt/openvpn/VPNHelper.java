// Stand-in for the OpenVPN library's helper, a native library that no registry here serves (see README).
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Saves a profile as the library does (the file temporary-vpn-profile.vp, its name under
 * lastConnectedProfile in the app's default preferences) and "starts" it: running names the
 * profile that this stand-in connected last.
 */
public final class VPNHelper {
    /** The profile's configuration. */
    public static String server;
    /** The profile's name. */
    public static String remote;
    public static String user;
    public static String pass;
    public static ArrayList routes;
    public static String running;
    public final Activity activity;

    public VPNHelper(Activity activity) {
        this.activity = activity;
    }

    public void connect() {
        try (FileOutputStream out = this.activity.openFileOutput("temporary-vpn-profile.vp", Context.MODE_PRIVATE)) {
            out.write((remote + "\n" + server).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.activity.getSharedPreferences(this.activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("lastConnectedProfile", remote).apply();
        startProfile(this.activity, remote);
    }

    /**
     * Starts the saved profile of that name; false when there is none.
     */
    public static boolean startProfile(Context context, String name) {
        String saved;
        try (FileInputStream in = context.openFileInput("temporary-vpn-profile.vp")) {
            saved = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return false;
        }
        if (!saved.startsWith(name + "\n")) {
            return false;
        }
        running = name;
        Log.i("OpenVPN", "connected " + name);
        return true;
    }
}
