/*
 * Drives connection restarts under Robolectric through the Console: connecting WireGuard or
 * OpenVPN, arming auto-connect, then replaying boot broadcasts or an always-on start and checking
 * what comes back up. Each test begins with VPN consent already given and no OpenVPN profile
 * running, and brings wg0 down afterwards because WireGuardTunnel keeps its backend and watchdog
 * in static fields that outlive a test.
 */
package app.bralato.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import console.Console;

import de.blinkt.openvpn.VPNHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import vpn.VpnServices;
import vpn.WireGuardTunnel;

/**
 * Auto-connect, the boot and always-on restarts and the OpenVPN paths, driven as the UI and
 * Android drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
   /**
    * getState answers with auto-connect armed and disarmed; the other fields keep a fresh device's
    * values.
    */
   private static final String ARMED = "success {bootArmed=true, hasVpnSettings=false, alwaysOn=false, lockdown=null}\n";
   private static final String DISARMED = "success {bootArmed=false, hasVpnSettings=false, alwaysOn=false, lockdown=null}\n";
   private Console console;
   private SharedPreferences openVpnPreferences;

   @Before
   public void start() {
      this.console = new Console().start();
      // A null prepare result means VpnService.prepare reports that consent is already given.
      ShadowVpnService.setPrepareResult(null);
      // OpenVPN's remembered profiles live in the package's default-named preferences, which the
      // tests read directly.
      this.openVpnPreferences = this.console.activity.getSharedPreferences("app.bralato.client_preferences", 0);
      // VPNHelper.running is static, so it is cleared to start every test with no profile running.
      VPNHelper.running = null;
   }

   @After
   public void stop() {
      WireGuardTunnel.disconnect(this.console.activity);
   }

   private void connectOpenVpn() {
      // The plugin's command leaves its values and asks for consent; result 24 with -1,
      // Activity.RESULT_OK, lets the profile connect.
      this.console.run("openvpn myconfig office alice secret");
      assertEquals("log OpenVPN: connected office\n", this.console.run("result 24 -1"));
      // Cleared again so later commands in the test see no profile running.
      VPNHelper.running = null;
   }

   @Test
   public void openVpnConnectsWithTheValuesThePluginLeft() {
      this.connectOpenVpn();
      // The values given in the command reach VPNHelper unchanged, and the connected profile is
      // recorded as lastConnectedProfile.
      assertEquals("myconfig", VPNHelper.server);
      assertEquals("alice", VPNHelper.user);
      assertEquals("secret", VPNHelper.pass);
      assertEquals("office", this.openVpnPreferences.getString("lastConnectedProfile", null));
   }

   @Test
   public void rememberConnectionAnswersWhetherThereIsOneToRestart() {
      // Nothing to restart yet: there is neither a saved WireGuard config nor a remembered
      // profile.
      assertEquals("success false\n", this.console.run("vpn rememberConnection"));
      this.connectOpenVpn();
      // After an OpenVPN connect the last profile is copied to alwaysOnVpn, the key that
      // VpnStatus.fallback reads.
      assertEquals("success true\n", this.console.run("vpn rememberConnection"));
      assertEquals("office", this.openVpnPreferences.getString("alwaysOnVpn", null));
   }

   @Test
   public void bootRestartsTheSavedWireGuardConfigWhenArmed() {
      // Connecting saves config, and enabling auto-connect arms the boot restart.
      this.console.run("wireguard connect {\"endpoint\":\"saved:1\"}");
      assertEquals(ARMED, this.console.run("vpn setAutoConnect {\"enabled\":true}"));
      for (String action : new String[]{"BOOT_COMPLETED", "QUICKBOOT_POWERON", "MY_PACKAGE_REPLACED"}) {
         // disconnect keeps the saved config, so each of the three actions brings wg0 back up from
         // it.
         this.console.run("wireguard disconnect");
         assertEquals(action, "log GoBackend: wg0 up\n", this.console.run("broadcast android.intent.action." + action));
      }
      // The restarted tunnel's config ends with the saved endpoint.
      assertTrue(WireGuardTunnel.backend.getConfig("wg0").endsWith("Endpoint = saved:1"));
   }

   @Test
   public void bootStartsTheRememberedOpenVpnProfileWithoutAWireGuardConfig() {
      this.connectOpenVpn();
      // With no WireGuard config saved, boot falls back to the remembered OpenVPN profile.
      assertEquals(ARMED, this.console.run("vpn setAutoConnect {\"enabled\":true}"));
      assertEquals("log OpenVPN: connected office\n", this.console.run("broadcast android.intent.action.BOOT_COMPLETED"));
   }

   @Test
   public void nothingRestartsWhenDisarmedOrForAnotherAction() {
      this.console.run("wireguard connect {\"endpoint\":\"saved:1\"}");
      this.console.run("vpn setAutoConnect {\"enabled\":true}");
      this.console.run("wireguard disconnect");
      // TIME_SET is not one of the boot actions, delivered straight to BootReceiver to check it
      // restarts nothing.
      new BootReceiver().onReceive(this.console.activity, new Intent("android.intent.action.TIME_SET"));
      // setAutoConnect without enabled disarms the boot restart.
      assertEquals(DISARMED, this.console.run("vpn setAutoConnect {}"));
      // Disarmed, a boot broadcast produces no output and the tunnel stays down.
      assertEquals("", this.console.run("broadcast android.intent.action.BOOT_COMPLETED"));
      assertFalse(WireGuardTunnel.isRunning());
   }

   @Test
   public void removeConfigurationAndBlockReconnectsDropWhatWouldReconnect() {
      // Both methods start from the same state: a remembered OpenVPN profile, auto-connect armed
      // and wg0 up.
      for (String method : new String[]{"removeConfiguration", "blockReconnects"}) {
         this.connectOpenVpn();
         this.console.run("vpn setAutoConnect {\"enabled\":true}");
         this.console.run("wireguard connect {\"endpoint\":\"saved:1\"}");
         // Each one disarms, brings wg0 down, and clears both remembered profiles, the temporary
         // OpenVPN profile file and the saved WireGuard config.
         assertEquals(method, DISARMED + "log GoBackend: wg0 down\n", this.console.run("vpn " + method));
         assertNull(this.openVpnPreferences.getString("alwaysOnVpn", null));
         assertNull(this.openVpnPreferences.getString("lastConnectedProfile", null));
         assertFalse(new File(this.console.activity.getFilesDir(), "temporary-vpn-profile.vp").exists());
         assertFalse(VpnServices.getPrefs(this.console.activity).contains("config"));
      }
   }

   @Test
   public void anAlwaysOnStartRestartsTheSavedConnection() {
      this.console.run("wireguard connect {\"endpoint\":\"saved:1\"}");
      this.console.run("wireguard disconnect");
      // The config survives the disconnect, so an always-on start brings wg0 back up with it.
      assertEquals("log GoBackend: wg0 up\n", this.console.run("alwayson"));
   }
}
