// The UI's part: a console that starts the app in Robolectric and acts as the Dart UI would (see README).
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.bralato.client.MainActivity;

import bridge.BridgeCall;

import com.wireguard.android.backend.GoBackend;

import de.blinkt.openvpn.VPNHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import reply.ChannelReply;

import state.VpnState;

import vpn.VpnServices;

/**
 * Reads lines such as "vpn getState" or "wireguard connect {...}" ("install FILE" downloads an APK
 * into the updates folder and calls installApk with it, as the UI does) and answers with every reply,
 * every message sent to the UI, the app's log lines and every activity that the app starts. Android asks for VPN
 * consent until a consent request (7421 or 24) gets the result -1.
 */
@RunWith(RobolectricTestRunner.class)
public final class Console {
   public static final Intent CONSENT = new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
   public MainActivity activity;
   private final StringBuffer out = new StringBuffer();
   /**
    * The log tags of the app and of the stand-ins: their lines are shown.
    */
   public static final List<String> APP_TAGS = List.of("VpnBoot", "WgTunnel", "GoBackend", "OpenVPN");
   private int seen;
   private int logged;

   public static void main(String[] args) {
      Result result = new JUnitCore().run(Console.class);
      for (Failure failure : result.getFailures()) {
         System.err.println(failure.getTrace());
      }
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @Test
   public void session() throws Exception {
      this.start();
      System.out.println("started " + this.activity.getClass().getName() + " in " + this.activity.getApplication().getClass().getName());
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      for (String line; (line = in.readLine()) != null; ) {
         if (!line.isBlank() && !line.startsWith("#")) {
            System.out.println("> " + line);
            System.out.print(this.run(line));
         }
      }
   }

   public Console start() {
      ShadowVpnService.setPrepareResult(CONSENT);
      this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      return this;
   }

   /**
    * Acts out one line and answers what came of it, a line each.
    */
   public String run(String line) {
      String[] words = line.trim().split("\\s+", 3);
      try {
         switch (words[0]) {
            case "vpn":
            case "wireguard":
            case "device":
            case "update":
               Object arguments = words.length > 2 ? toMap(new JSONObject(words[2])) : null;
               this.activity.engine.components.messenger.send("app.bralato.client/" + words[0], new BridgeCall(words[1], arguments), new Reply());
               break;
            case "result":
               int requestCode = Integer.parseInt(words[1]);
               int resultCode = Integer.parseInt(words[2]);
               // Android stops asking for VPN consent once the user grants it, while here any OK
               // result for request code 7421 or 24 counts as that grant, whichever activity it
               // answers, and no other result clears the consent request.
               if (resultCode == Activity.RESULT_OK && (requestCode == 7421 || requestCode == 24)) {
                  ShadowVpnService.setPrepareResult(null);
               }
               this.activity.onActivityResult(requestCode, resultCode, null);
               break;
            case "broadcast":
               this.activity.getApplication().sendBroadcast(new Intent(words[1]).setPackage(this.activity.getPackageName()));
               break;
            case "visibility":
               this.activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(Integer.parseInt(words[1]));
               break;
            case "openvpn":
               String[] values = line.trim().split("\\s+");
               VpnState.server = values[1];
               VpnState.remote = values[2];
               VpnState.user = values[3];
               VpnState.pass = values[4];
               VpnState.routes = new ArrayList();
               VpnState.helper = new VPNHelper(this.activity);
               break;
            case "install":
               File download = new File(new File(this.activity.getCacheDir(), "updates"), new File(words[1]).getName());
               download.getParentFile().mkdirs();
               Files.copy(Paths.get(words[1]), download.toPath(), StandardCopyOption.REPLACE_EXISTING);
               this.activity.engine.components.messenger.send("app.bralato.client/update", new BridgeCall("installApk", Map.of("path", download.getPath())), new Reply());
               break;
            case "alwayson":
               GoBackend.alwaysOnStart();
               break;
            default:
               this.out.append("unknown line\n");
         }
         this.settle();
      } catch (Exception e) {
         this.out.append("failed: ").append(e).append('\n');
      }
      List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
      for (; this.logged < logs.size(); this.logged++) {
         ShadowLog.LogItem item = logs.get(this.logged);
         if (APP_TAGS.contains(item.tag)) {
            this.out.append("log ").append(item.tag).append(": ").append(item.msg).append(item.throwable != null ? " (" + item.throwable + ")" : "").append('\n');
         }
      }
      List<String> toUi = this.activity.engine.components.messenger.toUi;
      for (; this.seen < toUi.size(); this.seen++) {
         this.out.append("to UI: ").append(toUi.get(this.seen)).append('\n');
      }
      for (Intent intent; (intent = shadowOf(this.activity).getNextStartedActivity()) != null; ) {
         String target = intent.getAction() != null ? intent.getAction() : intent.getComponent().flattenToShortString();
         this.out.append("started activity ").append(target).append(intent.getData() != null ? " " + intent.getData() : "").append('\n');
      }
      String answer = this.out.toString();
      this.out.setLength(0);
      return answer;
   }

   /**
    * Delivers what the main thread has waiting, then what the background executor has, then what
    * that handed back to the main thread.
    */
   private void settle() throws Exception {
      shadowOf(Looper.getMainLooper()).idle();
      VpnServices.EXECUTOR.submit(() -> { }).get();
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static Map toMap(JSONObject json) throws Exception {
      Map map = new LinkedHashMap();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
         String key = keys.next();
         map.put(key, json.isNull(key) ? null : json.get(key));
      }
      return map;
   }

   private final class Reply implements ChannelReply {
      @Override
      public void success(Object result) {
         Console.this.out.append("success ").append(result).append('\n');
      }

      @Override
      public void error(String code, String message, Object details) {
         // The details argument is left out of the printed line, whereas a Dart caller on a
         // Flutter method channel receives it in the PlatformException.
         Console.this.out.append("error ").append(code).append(": ").append(message).append('\n');
      }

      @Override
      public void notImplemented() {
         Console.this.out.append("notImplemented\n");
      }
   }
}
