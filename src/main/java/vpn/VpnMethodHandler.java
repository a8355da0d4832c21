/*
 * Answers method calls from the Flutter side, with kind choosing one of four call groups: boot and
 * auto-connect settings (0), the WireGuard tunnel (1), a TV check (2) and app self-update (any
 * other value). Quick answers are sent on the calling thread. Tunnel and state work is handed to
 * the activity's runInBackground with a VpnStateTask, MapApplyTask or StatsTask, and that task
 * produces the reply. Two waiting requests are kept as shared state: the pending VPN-permission
 * connect on the activity and the pending install-permission reply in InstallPermissionRequest. A
 * newer request replaces each one. Unknown or null method names get notImplemented.
 */
package vpn;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import app.bralato.client.MainActivity;

import bridge.BridgeCall;
import bridge.BridgeCallHandler;
import bridge.BridgeResult;

import collections.ArrayUtil;
import collections.EmptyValues;

import files.FileUris;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import reply.ChannelReply;

import stats.StatsTask;

import support.ConnectionPreferences;
import support.InstallPermissionRequest;

import tuples.ValuePair;

public final class VpnMethodHandler implements BridgeCallHandler {
    /**
     * Picks the call group in onMethodCall; being final, it fixes one group per handler instance.
     */
    public final int kind;
    public final MainActivity activity;

    public VpnMethodHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(BridgeCall call, BridgeResult result) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        // Starts as true. Only openVpnSettings and isTv clear it, on a failure or a negative
        // check.
        boolean outcome = true;
        UiModeManager uiModeManager = null;
        switch (kind) {
            case 0:
                String bootMethod = call.method;
                if (bootMethod != null) {
                    switch (bootMethod) {
                        // blockReconnects and removeConfiguration break out of this switch to the
                        // shared disarm steps below. Every other case replies and returns.
                        case "blockReconnects":
                            break;
                        case "rememberConnection":
                            // Replies with the boolean that
                            // ConnectionPreferences.rememberConnection returns.
                            result.success(Boolean.valueOf(ConnectionPreferences.rememberConnection(activity)));
                            return;
                        case "openVpnSettings":
                            try {
                                activity.startActivity(new Intent("android.settings.VPN_SETTINGS"));
                            } catch (Throwable e) {
                                // Any failure to open the system VPN settings, such as no screen
                                // for that action, is reported as false rather than as an error.
                                outcome = false;
                            }
                            result.success(Boolean.valueOf(outcome));
                            return;
                        case "setAutoConnect":
                            Boolean enabled = (Boolean) call.argument("enabled");
                            // A missing or null enabled argument turns auto-connect off.
                            boolean booleanValue = enabled != null ? enabled.booleanValue() : false;
                            if (booleanValue) {
                                // Turning auto-connect on first remembers the current connection
                                // and then arms the boot flag. The return value of the remember
                                // call is ignored here.
                                ConnectionPreferences.rememberConnection(activity);
                            }
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("vpn_boot", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("armed", booleanValue).apply();
                            // apply() updates the in-memory preferences at once, so the boot state
                            // sent back already reflects the new flag.
                            result.success(activity.collectBootState());
                            return;
                        case "removeConfiguration":
                            break;
                        case "getState":
                            result.success(activity.collectBootState());
                            return;
                        default:
                            result.notImplemented();
                            return;
                    }
                    // Disarm the boot start and drop everything that would reconnect on its own
                    SharedPreferences bootPreferences = activity.getSharedPreferences("vpn_boot", Context.MODE_PRIVATE);
                    bootPreferences.edit().putBoolean("armed", false).apply();
                    SharedPreferences appPreferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    // The default preferences file, named after the package, loses both the
                    // always-on switch and the last connected profile.
                    appPreferences.edit().remove("alwaysOnVpn").remove("lastConnectedProfile").apply();
                    try {
                        // A failed delete is only logged, so the tunnel is still forgotten and the
                        // boot state is still returned.
                        activity.deleteFile("temporary-vpn-profile.vp");
                    } catch (Throwable e) {
                        Log.w("VpnBoot", "could not delete the saved profile", e);
                    }
                    // VpnStateTask kind 0 forgets the WireGuard tunnel off the calling thread and
                    // replies with the updated boot state.
                    activity.runInBackground(result, new VpnStateTask(activity, 0));
                    return;
                }
                result.notImplemented();
                return;
            case 1:
                String tunnelMethod = call.method;
                if (tunnelMethod != null) {
                    // Each hash case checks the name again with equals, since distinct strings can
                    // share a hash. A mismatch breaks out to notImplemented.
                    switch (tunnelMethod.hashCode()) {
                        case -1268784659:
                            if (tunnelMethod.equals("forget")) {
                                // Kind 4 forgets the tunnel and replies null.
                                activity.runInBackground(result, new VpnStateTask(activity, 4));
                                return;
                            }
                            break;
                        case 109757599:
                            if (tunnelMethod.equals("stats")) {
                                activity.runInBackground(result, new StatsTask(1));
                                return;
                            }
                            break;
                        case 530405532:
                            if (tunnelMethod.equals("disconnect")) {
                                // Kind 3 disconnects the tunnel and replies null.
                                activity.runInBackground(result, new VpnStateTask(activity, 3));
                                return;
                            }
                            break;
                        case 951351530:
                            if (tunnelMethod.equals("connect")) {
                                Object arguments = call.arguments;
                                // Arguments that are absent or not a map lead to a connect with an
                                // empty configuration map.
                                Map map = arguments instanceof Map ? (Map) arguments : null;
                                if (map == null) {
                                    map = EmptyValues.MAP;
                                }
                                Intent prepareIntent;
                                try {
                                    // VpnService.prepare returns null once the user has allowed
                                    // this app's VPN, and otherwise returns the consent screen
                                    // intent. If it throws, a wireguard error is sent with the
                                    // exception message, or with the exception text when there is
                                    // no message.
                                    prepareIntent = VpnService.prepare(activity);
                                } catch (Throwable e) {
                                    String message = e.getMessage();
                                    String errorMessage = message == null ? e.toString() : message;
                                    result.error("wireguard", errorMessage, null);
                                    return;
                                }
                                if (prepareIntent == null) {
                                    // Permission is already granted, so the connect runs at once
                                    // in the background with the map itself as payload (kind 0).
                                    activity.runInBackground(result, new MapApplyTask(activity, map, 0));
                                    return;
                                }
                                // A newer connect request replaces one still waiting for the VPN permission
                                ValuePair pending = activity.pendingConnect;
                                if (pending != null) {
                                    BridgeResult pendingResult = (BridgeResult) pending.second;
                                    if (pendingResult != null) {
                                        // The older caller is failed with vpn_permission_denied
                                        // and the message Superseded, so at most one connect waits
                                        // at a time.
                                        pendingResult.error("vpn_permission_denied", "Superseded", null);
                                    }
                                }
                                // Stores the map first and the reply second, which is the layout
                                // MapApplyTask reads for any non-zero kind.
                                activity.pendingConnect = new ValuePair(map, result);
                                try {
                                    activity.startActivityForResult(prepareIntent, activity.vpnRequestCode);
                                    return;
                                } catch (Throwable e) {
                                    // If the consent screen cannot start, the pending slot is
                                    // cleared so it does not keep a reply that is answered with an
                                    // error right after.
                                    activity.pendingConnect = null;
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = e.toString();
                                    }
                                    result.error("wireguard", message, null);
                                    return;
                                }
                            }
                            break;
                        case 1158616740:
                            if (tunnelMethod.equals("isSupported")) {
                                // Kind 1 replies TRUE, or the name of the first part found not
                                // working.
                                activity.runInBackground(result, new VpnStateTask(activity, 1));
                                return;
                            }
                            break;
                        case 1446899510:
                            if (tunnelMethod.equals("publicKey")) {
                                // Kind 2 replies with the encoded public key derived from the
                                // stored private key.
                                activity.runInBackground(result, new VpnStateTask(activity, 2));
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            case 2:
                // Objects.equals accepts a null method name, which falls through to
                // notImplemented.
                if (Objects.equals(call.method, "isTv")) {
                    PackageManager packageManager = activity.getPackageManager();
                    // A leanback, leanback-only or Fire TV feature answers true straight away. The
                    // UI mode is consulted only when all three are absent.
                    if (!packageManager.hasSystemFeature("android.software.leanback") && !packageManager.hasSystemFeature("android.software.leanback_only") && !packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                        Object systemService = activity.getSystemService("uimode");
                        if (systemService instanceof UiModeManager) {
                            uiModeManager = (UiModeManager) systemService;
                        }
                        // A null or non-UiModeManager service gives false. Otherwise the answer is
                        // true only in the television mode type.
                        outcome = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
                    }
                    result.success(Boolean.valueOf(outcome));
                    return;
                }
                result.notImplemented();
                return;
            default:
                String updateMethod = call.method;
                if (updateMethod != null) {
                    switch (updateMethod) {
                        case "canInstallPackages":
                            // Before Android O the answer is always true. From O on it is whether
                            // the app may request package installs.
                            result.success(Boolean.valueOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()));
                            return;
                        case "installApk":
                            String path = (String) call.argument("path");
                            // A null or empty path skips straight to the No file error.
                            if (path != null && path.length() != 0) {
                                File canonicalFile;
                                PackageInfo archiveInfo;
                                try {
                                    // Canonical forms resolve .. segments and symbolic links, so a
                                    // path like updates/../x.apk is compared by where it really
                                    // points.
                                    canonicalFile = new File(path).getCanonicalFile();
                                    File updatesDir = new File(activity.getCacheDir(), "updates").getCanonicalFile();
                                    // Only non-empty files directly inside the updates cache folder are accepted
                                    if (!Objects.equals(canonicalFile.getParentFile(), updatesDir) || !canonicalFile.isFile() || canonicalFile.length() == 0) {
                                        result.error("INVALID_APK", "Not a downloaded update", null);
                                        return;
                                    }
                                    archiveInfo = null;
                                } catch (Exception e) {
                                    result.error("INVALID_APK", "Unreadable file", null);
                                    return;
                                }
                                try {
                                    // A parse failure is swallowed and leaves archiveInfo null,
                                    // which the next check rejects.
                                    archiveInfo = activity.getPackageManager().getPackageArchiveInfo(canonicalFile.getAbsolutePath(), 0);
                                } catch (Exception e) {
                                }
                                // Only an archive whose package name equals this app's is
                                // accepted, so another app's APK is refused.
                                if (archiveInfo == null || !Objects.equals(archiveInfo.packageName, activity.getPackageName())) {
                                    result.error("INVALID_APK", "Not an APK of this app", null);
                                    return;
                                }
                                PackageInfo packageInfo = null;
                                try {
                                    // If the installed package info cannot be read, packageInfo
                                    // stays null and the version check below is skipped.
                                    packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                                } catch (Exception e) {
                                }
                                if (packageInfo != null) {
                                    // Android P and later compare the long version code, while
                                    // older releases compare the int versionCode. For example, an
                                    // archive at 42 against an installed 42 is refused, and 43
                                    // passes.
                                    long longVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode;
                                    if (longVersionCode <= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode)) {
                                        result.error("INVALID_APK", "Not newer than the installed build", null);
                                        return;
                                    }
                                }
                                Uri uri;
                                try {
                                    // The file is turned into a content URI under the authority
                                    // made of the package name plus .updates. Any failure here
                                    // means the installer cannot be given the file.
                                    uri = FileUris.forFile(activity, activity.getPackageName() + ".updates", canonicalFile);
                                } catch (Exception e) {
                                    result.error("NO_INSTALLER", "File cannot be shared with the installer", null);
                                    return;
                                }
                                // The dedicated install action is tried first and a plain VIEW of
                                // the APK type second. Both start in a new task and grant the
                                // receiving app read access to the URI.
                                for (Intent intent : ArrayUtil.toList(new Intent[]{new Intent("android.intent.action.INSTALL_PACKAGE").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION), new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)})) {
                                    try {
                                        activity.startActivity(intent);
                                        result.success(Boolean.TRUE);
                                        return;
                                    } catch (ActivityNotFoundException | SecurityException e) {
                                    }
                                }
                                // Reached only when neither intent could be started.
                                result.error("NO_INSTALLER", "No package installer on this device", null);
                                return;
                            }
                            result.error("INVALID_APK", "No file", null);
                            return;
                        case "cacheDir":
                            File cacheDirectory = new File(activity.getCacheDir(), "updates");
                            // The mkdirs result is not checked, and the path is returned either
                            // way. It is the same updates folder that installApk requires.
                            cacheDirectory.mkdirs();
                            result.success(cacheDirectory.getAbsolutePath());
                            return;
                        case "requestInstallPermission":
                            // The settings screen is needed only from Android O on, and only when
                            // the app may not yet request installs. Otherwise TRUE is replied at
                            // once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                                ChannelReply pendingReply = InstallPermissionRequest.pending;
                                if (pendingReply != null) {
                                    // An older waiting request is answered FALSE so it does not
                                    // hang, and this one takes its place.
                                    pendingReply.success(Boolean.FALSE);
                                }
                                // The result must be a ChannelReply, or this cast throws
                                // ClassCastException.
                                InstallPermissionRequest.pending = (ChannelReply) result;
                                try {
                                    // Opens the unknown-sources settings screen for this package
                                    // under request code 4711 and leaves the reply pending.
                                    activity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())), 4711);
                                    return;
                                } catch (Exception e) {
                                    // Clears the slot before replying with the error, so it does
                                    // not hold a reply that is already answered.
                                    InstallPermissionRequest.pending = null;
                                    result.error("NO_SETTINGS", "No install-unknown-apps settings screen", null);
                                    return;
                                }
                            }
                            result.success(Boolean.TRUE);
                            return;
                        default:
                            break;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
