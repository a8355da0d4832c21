package app.bralato.client;

import handlers.BackendFactory;

import android.app.Application;

import com.wireguard.android.backend.GoBackend;

public final class BralaToApp extends Application {
   public void onCreate() {
      super.onCreate();
      // Catching Throwable also covers errors such as failed class loading, not only exceptions.
      try {
         GoBackend.alwaysOnCallback = new BackendFactory(7, this);
      } catch (Throwable e) {
         // the backend hook is optional; startup goes on without it
      }
   }
}
