/*
 * Drives the wireguard channel through a Console with the text commands the UI would send and
 * compares each exact transcript, so replies, log lines and started activities must all match in
 * order. A fresh Console starts before each test, and the tunnel is disconnected after it.
 */
package vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import console.Console;

import crypto.TunnelKey;

import de.blinkt.openvpn.VPNHelper;

import java.math.BigInteger;

import keys.TunnelKeyPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The wireguard channel and the watchdog, driven as the UI drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class WireGuardTest {
   private static final String SETTINGS = "{\"address\":\"10.8.0.2/32\",\"publicKey\":\"xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=\",\"endpoint\":\"vpn.example:51820\"}";
   private static final String CONSENT = "started activity com.android.vpndialogs/.ConfirmDialog\n";
   private Console console;

   @Before
   public void start() {
      // Console.start makes every connect wait for consent until a test clears the prepare result
      // or a consent result of -1 arrives.
      this.console = new Console().start();
   }

   @After
   public void stop() {
      // The tunnel sits in static members, so without this it would outlive this activity and
      // carry into the next test.
      WireGuardTunnel.disconnect(this.console.activity);
   }

   /**
    * Keeps the last 32 bytes. "77…" gives 32 bytes as they are, while "85…" has its top bit set,
    * so toByteArray adds a leading zero sign byte and the copy starts at index 1.
    */
   private static byte[] bytes(String hex) {
      byte[] value = new BigInteger(hex, 16).toByteArray();
      byte[] bytes = new byte[32];
      System.arraycopy(value, value.length - 32, bytes, 0, 32);
      return bytes;
   }

   @Test
   public void publicKeyIsTheX25519KeyOfTheStoredPrivateKey() {
      TunnelKey rfc7748 = new TunnelKey(bytes("77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a"));
      assertEquals(new TunnelKey(bytes("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a")).encoded(), new TunnelKeyPair(rfc7748).publicKey.encoded());
      String publicKey = this.console.run("wireguard publicKey");
      // Two calls give the same key, so the stored private key is not made anew on each call.
      assertEquals(publicKey, this.console.run("wireguard publicKey"));
      assertEquals("success " + new TunnelKeyPair(WireGuardTunnel.INSTANCE.privateKey(this.console.activity)).publicKey.encoded() + "\n", publicKey);
      assertEquals("success true\n", this.console.run("wireguard isSupported"));
   }

   @Test
   public void anUnreadableStoredKeyIsReported() {
      VpnServices.getPrefs(this.console.activity).edit().putString("privateKey", "c2hvcnQ=").commit();
      // isSupported still succeeds, answering keystore and logging the cause, while publicKey
      // turns the same failure into an error reply.
      assertEquals("success keystore\nlog WgTunnel: the secure storage does not work (java.lang.IllegalArgumentException: A key has 32 bytes, not 5)\n", this.console.run("wireguard isSupported"));
      assertEquals("error wireguard: A key has 32 bytes, not 5\n", this.console.run("wireguard publicKey"));
   }

   @Test
   public void connectStatsDisconnectForget() {
      // With no consent needed, connect brings the tunnel up at once.
      ShadowVpnService.setPrepareResult(null);
      assertEquals("success null\nlog GoBackend: wg0 up\n", this.console.run("wireguard connect " + SETTINGS));
      String config = WireGuardTunnel.backend.getConfig("wg0");
      assertTrue(config, config.contains("PrivateKey = " + WireGuardTunnel.INSTANCE.privateKey(this.console.activity).encoded() + "\nAddress = 10.8.0.2/32\n"));
      assertTrue(config, config.endsWith("[Peer]\nPublicKey = xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=\nEndpoint = vpn.example:51820"));
      assertEquals("success {tx=0, rx=0, handshakeMs=0}\n", this.console.run("wireguard stats"));
      assertEquals("success null\nlog GoBackend: wg0 down\n", this.console.run("wireguard disconnect"));
      assertFalse(WireGuardTunnel.isRunning());
      // Disconnect keeps the saved configuration; only forget removes it.
      assertTrue(VpnServices.getPrefs(this.console.activity).contains("config"));
      assertEquals("success null\n", this.console.run("wireguard forget"));
      assertFalse(VpnServices.getPrefs(this.console.activity).contains("config"));
   }

   @Test
   public void connectWaitsForVpnConsent() {
      // Without consent the call gets no reply yet, and only the consent dialog is started.
      assertEquals(CONSENT, this.console.run("wireguard connect {\"endpoint\":\"first:1\"}"));
      // A newer connect answers the pending one with an error and asks for consent again.
      assertEquals("error vpn_permission_denied: Superseded\n" + CONSENT, this.console.run("wireguard connect {\"endpoint\":\"second:1\"}"));
      assertEquals("error vpn_permission_denied: VPN permission denied\n", this.console.run("result 7421 0"));
      // A second refusal finds nothing pending and prints nothing.
      assertEquals("", this.console.run("result 7421 0"));
      assertFalse(WireGuardTunnel.isRunning());
      assertEquals(CONSENT, this.console.run("wireguard connect {\"endpoint\":\"third:1\"}"));
      // -1 makes Console clear the prepare result, so the pending third connect comes up with its
      // own endpoint.
      assertEquals("success null\nlog GoBackend: wg0 up\n", this.console.run("result 7421 -1"));
      assertTrue(WireGuardTunnel.backend.getConfig("wg0").endsWith("Endpoint = third:1"));
   }

   @Test
   public void watchdogFallsBackToOpenVpnWhenTheServerNeverAnswers() throws Exception {
      ShadowVpnService.setPrepareResult(null);
      this.console.run("openvpn config office alice secret");
      this.console.run("result 24 -1");
      this.console.run("vpn rememberConnection");
      VPNHelper.running = null;
      this.console.run("wireguard connect {\"endpoint\":\"first:1\"}");
      Thread.sleep(4000);
      this.console.run("wireguard connect {\"endpoint\":\"second:1\"}");
      // the first connect's watchdog has woken by then and stood down for the newer connect
      Thread.sleep(18000);
      // 22 s after the first connect and 18 s after the second, the tunnel is still up. The first
      // watchdog has stood down, and the second has not fired yet.
      assertTrue(WireGuardTunnel.isRunning());
      Thread.sleep(3500);
      // By 21.5 s after the second connect the fallback has run, and stats only collects the log
      // lines gathered in the meantime.
      assertEquals("success {tx=0, rx=0, handshakeMs=0}\nlog WgTunnel: the WireGuard server never answered and nobody fell back: OpenVPN instead\nlog GoBackend: wg0 down\nlog OpenVPN: connected office\n", this.console.run("wireguard stats"));
      assertFalse(WireGuardTunnel.isRunning());
      assertEquals("openvpn", VpnServices.getPrefs(this.console.activity).getString("protocol", null));
      assertEquals("office", VPNHelper.running);
   }
}
