/*
 * Runs one of three jobs chosen by mode. Modes 0 and 1 form a two-step watchdog. Mode 0 waits
 * twenty seconds and then queues mode 1 on the tunnel executor. Mode 1 switches the saved protocol
 * to OpenVPN and restarts the connection when the WireGuard tunnel still reports no handshake.
 * Both steps compare the stored generation with the tunnel's current one, so a watchdog left over
 * from an earlier tunnel start does nothing. Mode 2 forwards a system UI visibility change to the
 * Flutter system chrome channel.
 */
package vpn;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.platform.PlatformPlugin;

import java.util.Arrays;

import support.ConnectionPreferences;

import systemui.SystemUiChannel;

public final class TunnelWatchdogTask implements Runnable {
    /**
     * Holds the tunnel generation for modes 0 and 1, and the system UI visibility flags for mode
     * 2.
     */
    public final int generation;
    public final int mode;
    public final Object target;

    /**
     * Used for the watchdog modes; the context is kept as the target for the later disconnect and
     * restart.
     */
    public TunnelWatchdogTask(int generation, int mode, Context context) {
        this.mode = mode;
        this.generation = generation;
        this.target = context;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Long handshakeMs = null;
        int generation = this.generation;
        Object target = this.target;
        switch (mode) {
            case 0:
                Context context = (Context) target;
                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException e) {
                    // An interrupted wait ends the watchdog without queuing the check.
                    return;
                }
                // Only check if no newer tunnel was started in the meantime
                if (WireGuardTunnel.generation.get() == generation) {
                    // The check runs as its own task on the tunnel executor, and the generation is
                    // compared again there before anything is done.
                    WireGuardTunnel.executor.execute(new TunnelWatchdogTask(generation, 1, context));
                    return;
                }
                return;
            case 1:
                Context checkContext = (Context) target;
                try {
                    if (WireGuardTunnel.generation.get() == generation && WireGuardTunnel.isRunning()) {
                        Object handshake = WireGuardTunnel.statistics().get("handshakeMs");
                        if (handshake instanceof Long) {
                            handshakeMs = (Long) handshake;
                        }
                        // A missing or non-Long handshake value counts as 0, so it triggers the
                        // fallback just like any value at or below 0.
                        if ((handshakeMs != null ? handshakeMs.longValue() : 0L) <= 0) {
                            Log.i("WgTunnel", "the WireGuard server never answered and nobody fell back: OpenVPN instead");
                            WireGuardTunnel.disconnect(checkContext);
                            ConnectionPreferences.setProtocol(checkContext, "openvpn");
                            ConnectionPreferences.restartConnection(checkContext);
                        }
                    }
                    return;
                } catch (Throwable e) {
                    Log.w("WgTunnel", "watchdog failed", e);
                    return;
                }
            default:
                SystemUiChannel systemUiChannel = ((PlatformPlugin) target).channels.systemUiChannel;
                // The fullscreen flag tells whether the system bars are hidden
                if ((generation & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // For example, visibility 0 has the fullscreen bit clear and sends TRUE; when
                    // the bit is set, FALSE is sent instead.
                    systemUiChannel.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
                    return;
                } else {
                    systemUiChannel.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
                    return;
                }
        }
    }

    /**
     * Mode 2 reuses the generation field to hold the visibility flags passed in.
     */
    public TunnelWatchdogTask(PlatformPlugin plugin, int visibility) {
        this.mode = 2;
        this.target = plugin;
        this.generation = visibility;
    }
}
