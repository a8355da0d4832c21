/*
 * Runs MainActivity's channel handlers under Robolectric through a Console that takes one text
 * command and returns the newline-ended lines it produced, such as a channel answer, a started
 * activity or a message to the UI. Each test changes the shadowed system state between commands
 * and checks that the next answer follows it.
 */
package app.bralato.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import console.Console;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the vpn, device and update channels that MainActivity answers at once, and the
 * system bars, driven as the UI drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
   private Console console;

   @Before
   public void start() {
      this.console = new Console().start();
   }

   @Test
   public void getStateFollowsAndroidsSettings() {
      // On a fresh device nothing is armed or set, and lockdown is null rather than false.
      String fresh = "success {bootArmed=false, hasVpnSettings=false, alwaysOn=false, lockdown=null}\n";
      assertEquals(fresh, this.console.run("vpn getState"));
      ContentResolver resolver = this.console.activity.getContentResolver();
      // Lockdown alone leaves the answer unchanged: it stays null until always_on_vpn_app names
      // this package.
      Settings.Secure.putInt(resolver, "always_on_vpn_lockdown", 1);
      assertEquals(fresh, this.console.run("vpn getState"));
      Settings.Secure.putString(resolver, "always_on_vpn_app", "app.bralato.client");
      // Registering an activity for the VPN_SETTINGS intent is what makes hasVpnSettings true.
      ResolveInfo settings = new ResolveInfo();
      settings.activityInfo = new ActivityInfo();
      settings.activityInfo.packageName = "com.android.settings";
      settings.activityInfo.name = "VpnSettings";
      shadowOf(this.console.activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.VPN_SETTINGS"), settings);
      assertEquals("success {bootArmed=false, hasVpnSettings=true, alwaysOn=true, lockdown=true}\n", this.console.run("vpn getState"));
   }

   @Test
   public void isTvFollowsTheLeanbackFeature() {
      // isTv answers whether the package manager reports the leanback feature.
      assertEquals("success false\n", this.console.run("device isTv"));
      shadowOf(this.console.activity.getPackageManager()).setSystemFeature("android.software.leanback", true);
      assertEquals("success true\n", this.console.run("device isTv"));
   }

   @Test
   public void unknownMethodsAreNotImplementedOnEveryChannel() {
      // The channel name is the assertion message, so a failure names the channel that answered
      // something other than notImplemented.
      for (String channel : new String[]{"vpn", "wireguard", "device", "update"}) {
         assertEquals(channel, "notImplemented\n", this.console.run(channel + " nosuch"));
      }
   }

   @Test
   public void canInstallPackagesAndCacheDir() {
      // canInstallPackages mirrors the package manager's install-permission flag.
      assertEquals("success false\n", this.console.run("update canInstallPackages"));
      shadowOf(this.console.activity.getPackageManager()).setCanRequestPackageInstalls(true);
      assertEquals("success true\n", this.console.run("update canInstallPackages"));
      // cacheDir answers the updates folder under the cache directory, and the isDirectory check
      // shows it also creates that folder.
      File updates = new File(this.console.activity.getCacheDir(), "updates");
      assertEquals("success " + updates.getAbsolutePath() + "\n", this.console.run("update cacheDir"));
      assertEquals(true, updates.isDirectory());
   }

   @Test
   public void requestInstallPermissionIsAnsweredByTheSettingsResult() {
      // The request opens the unknown-sources settings screen for this package and leaves the call
      // waiting for the result with code 4711.
      String opened = "started activity android.settings.MANAGE_UNKNOWN_APP_SOURCES package:app.bralato.client\n";
      assertEquals(opened, this.console.run("update requestInstallPermission"));
      // a second request answers the first one false
      assertEquals("success false\n" + opened, this.console.run("update requestInstallPermission"));
      // The settings result answers the waiting call, here false.
      assertEquals("success false\n", this.console.run("result 4711 0"));
      // With no call waiting, a further result produces no output.
      assertEquals("", this.console.run("result 4711 0"));
      this.console.run("update requestInstallPermission");
      shadowOf(this.console.activity.getPackageManager()).setCanRequestPackageInstalls(true);
      // With permission now granted, the result answers true.
      assertEquals("success true\n", this.console.run("result 4711 -1"));
      // Once permission is held, the request answers true at once without opening a screen.
      assertEquals("success true\n", this.console.run("update requestInstallPermission"));
      shadowOf(this.console.activity.getPackageManager()).setCanRequestPackageInstalls(false);
      // checkActivities makes a start with no resolving activity fail, so the request errors with
      // NO_SETTINGS.
      shadowOf(this.console.activity.getApplication()).checkActivities(true);
      assertEquals("error NO_SETTINGS: No install-unknown-apps settings screen\n", this.console.run("update requestInstallPermission"));
      // The failed request left nothing waiting, so this result is silent.
      assertEquals("", this.console.run("result 4711 0"));
   }

   @Test
   public void openVpnSettingsAnswersWhetherAScreenOpened() {
      // The answer comes first, then the started settings activity.
      assertEquals("success true\nstarted activity android.settings.VPN_SETTINGS\n", this.console.run("vpn openVpnSettings"));
      shadowOf(this.console.activity.getApplication()).checkActivities(true);
      // With activity checking on and no screen registered, the start fails and the answer is
      // false.
      assertEquals("success false\n", this.console.run("vpn openVpnSettings"));
   }

   @Test
   public void systemBarChangesReachTheUi() {
      // Each system-UI visibility change goes to the UI on flutter/platform: flags 4 send false, 0
      // sends true.
      assertEquals("to UI: flutter/platform SystemChrome.systemUIChange [false]\n", this.console.run("visibility 4"));
      assertEquals("to UI: flutter/platform SystemChrome.systemUIChange [true]\n", this.console.run("visibility 0"));
   }
}
