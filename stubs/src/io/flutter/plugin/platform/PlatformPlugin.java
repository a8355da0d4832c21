// Stand-in for Flutter's Android embedding, which no registry here serves (see README).
package io.flutter.plugin.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import bridge.BridgeChannel;

import engine.EngineInstance;

import systemui.SystemUiChannel;

import vpn.TunnelWatchdogTask;

/**
 * The platform plugin: when the system bars change, it posts a task that tells the UI.
 */
public final class PlatformPlugin {
   public final Channels channels;

   public PlatformPlugin(Activity activity, EngineInstance engine) {
      this.channels = new Channels(new SystemUiChannel(new BridgeChannel(engine.components.messenger, "flutter/platform")));
      Handler handler = new Handler(Looper.getMainLooper());
      activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> handler.post(new TunnelWatchdogTask(this, visibility)));
   }

   public static final class Channels {
      public final SystemUiChannel systemUiChannel;

      public Channels(SystemUiChannel systemUiChannel) {
         this.systemUiChannel = systemUiChannel;
      }
   }
}
