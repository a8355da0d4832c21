/*
 * Hosts the Flutter UI and bridges it to the native VPN, device and update code.
 * configureFlutterEngine binds four method channels, each to a VpnMethodHandler told apart by an
 * index from 0 to 3. Flows that need a system screen come back through onActivityResult, which
 * routes by request code: install permission, VPN consent for a stored pending connect, or the
 * OpenVPN helper's prepare step. collectBootState reports boot and always-on settings as a map,
 * and runInBackground moves blocking work to the shared VpnServices executor.
 */
package app.bralato.client;

import channels.MethodChannelBinder;
import channels.MethodResult;

import common.Entry;

import reply.ChannelReply;

import tasks.RunnableTask;

import reflection.Checks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;

import de.blinkt.openvpn.VPNHelper;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.Map;

import dart.EngineComponents;

import messaging.Messenger;

import collections.Maps;

import state.VpnState;

import support.InstallPermissionRequest;

import tuples.ValuePair;

import device.VpnStatus;

import embedding.FlutterActivityBase;
import embedding.EngineFragment;

import engine.EngineInstance;

import vpn.MapApplyTask;
import vpn.VpnMethodHandler;
import vpn.VpnServices;

import functions.Callback;

public final class MainActivity extends FlutterActivityBase {
   public final String vpnChannel = "app.bralato.client/vpn";
   public final String deviceChannel = "app.bralato.client/device";
   public final String wireguardChannel = "app.bralato.client/wireguard";
   public final int vpnRequestCode = 7421;
   /**
    * Holds the connect request that waits for VPN consent; its second value is the MethodResult
    * answered once onActivityResult sees vpnRequestCode. It is cleared before use, so each request
    * is answered at most once.
    */
   public ValuePair pendingConnect;

   @Override
   public void configureFlutterEngine(EngineInstance flutterEngine) {
      Checks.paramNotNull(flutterEngine, "flutterEngine");
      EngineComponents components = flutterEngine.components;
      EngineFragment fragment = this.engineFragment;
      if (fragment == null) {
         fragment = (EngineFragment)this.fragmentController.host.fragmentManager.findFragmentByTag("flutter_fragment");
      }

      // Plugins are registered here only when no fragment is found under "flutter_fragment" or the
      // found fragment's config is not ready.
      if (fragment == null || !fragment.config.ready) {
         GeneratedPluginRegistrant.registerWith(flutterEngine);
      }

      Messenger messenger = components.messenger;
      new MethodChannelBinder(messenger, this.vpnChannel).setHandler(new VpnMethodHandler(this, 0));
      new MethodChannelBinder(messenger, this.wireguardChannel).setHandler(new VpnMethodHandler(this, 1));
      new MethodChannelBinder(messenger, this.deviceChannel).setHandler(new VpnMethodHandler(this, 2));
      new MethodChannelBinder(messenger, "app.bralato.client/update").setHandler(new VpnMethodHandler(this, 3));
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      boolean granted = true;
      if (requestCode == 4711) {
         ChannelReply callback = InstallPermissionRequest.pending;
         // The pending reply is taken and cleared first, so a second result with this code finds
         // nothing to answer. On Android O and later the answer is false unless the app may now
         // request package installs; below O it is always true.
         InstallPermissionRequest.pending = null;
         if (callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.getPackageManager().canRequestPackageInstalls()) {
               granted = false;
            }

            callback.success(granted);
         }

         super.onActivityResult(requestCode, resultCode, data);
      } else if (requestCode == this.vpnRequestCode) {
         ValuePair pending = this.pendingConnect;
         this.pendingConnect = null;
         if (pending != null) {
            Object result = pending.second;
            if (resultCode == RESULT_OK) {
               // On consent the stored connect runs on the executor through MapApplyTask; on
               // refusal the caller gets a vpn_permission_denied error and nothing runs.
               this.runInBackground((MethodResult)result, new MapApplyTask(this, pending, 1));
            } else {
               ((MethodResult)result).error("vpn_permission_denied", "VPN permission denied", null);
            }
         }

         super.onActivityResult(requestCode, resultCode, data);
      } else {
         // Copies the connection values kept in VpnState into VPNHelper's static fields before
         // connecting; VpnService.prepare is asked from the helper's own activity, not from this
         // one.
         if (requestCode == 24 && resultCode == RESULT_OK) {
            VPNHelper helper = VpnState.helper;
            String server = VpnState.server;
            String remote = VpnState.remote;
            String user = VpnState.user;
            String pass = VpnState.pass;
            ArrayList routes = VpnState.routes;
            helper.getClass();
            VPNHelper.server = server;
            Activity activity = helper.activity;
            Intent prepareIntent = VpnService.prepare(activity);
            VPNHelper.remote = remote;
            VPNHelper.user = user;
            VPNHelper.pass = pass;
            VPNHelper.routes = routes;
            // prepare returns an Intent while user consent is still needed. Null means consent
            // already exists, so helper.connect() runs at once.
            if (prepareIntent != null) {
               activity.startActivityForResult(prepareIntent, 1);
            } else {
               helper.connect();
            }
         }

         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    * Builds a four-entry map. bootArmed mirrors the flag BootReceiver reads, hasVpnSettings is
    * true when some activity resolves the system VPN settings intent, and alwaysOn comes from
    * VpnStatus.
    */
   public final Map collectBootState() {
      SharedPreferences preferences = this.getSharedPreferences("vpn_boot", MODE_PRIVATE);
      Checks.expressionValue(preferences, "getSharedPreferences(...)");
      Boolean value = preferences.getBoolean("armed", false);
      Entry bootArmed = new Entry("bootArmed", value);
      boolean hasSettings;
      if (new Intent("android.settings.VPN_SETTINGS").resolveActivity(this.getPackageManager()) != null) {
         hasSettings = true;
      } else {
         hasSettings = false;
      }

      value = hasSettings;
      Entry hasVpnSettings = new Entry("hasVpnSettings", value);
      value = VpnStatus.alwaysOn(this);
      Entry alwaysOn = new Entry("alwaysOn", value);
      // lockdown stays null unless always-on is reported as TRUE; then a stored value of 1 gives
      // true, and any other value, including the default 0, gives false.
      value = null;
      if (Checks.equal(VpnStatus.alwaysOn(this), Boolean.TRUE)) {
         try {
            value = Settings.Secure.getInt(this.getContentResolver(), "always_on_vpn_lockdown", 0) == 1;
         } catch (Throwable e) {
            // lockdown stays unknown when the setting can't be read
         }
      }

      Entry lockdown = new Entry("lockdown", value);
      return Maps.mapOf(new Entry[]{bootArmed, hasVpnSettings, alwaysOn, lockdown});
   }

   public final void runInBackground(MethodResult result, Callback task) {
      // The task runs off the main thread on the shared VpnServices executor, wrapped in a
      // RunnableTask together with this activity and the MethodResult.
      VpnServices.EXECUTOR.execute(new RunnableTask(task, this, result, 2));
   }
}
