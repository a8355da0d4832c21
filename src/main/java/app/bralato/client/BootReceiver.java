/*
 * Restarts the saved VPN after the device boots or the app is updated. onReceive accepts only
 * three broadcast actions, reads the "armed" flag from the private "vpn_boot" preferences, and
 * does nothing when it is unset. When the flag is set and a stored "config" exists, the work moves
 * to the shared VpnServices executor through goAsync; otherwise VpnStatus.fallback runs on the
 * application context.
 */
package app.bralato.client;

import jobs.BootTask;

import reflection.Checks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import device.VpnStatus;

import vpn.VpnServices;

public final class BootReceiver extends BroadcastReceiver {
   public void onReceive(Context context, Intent intent) {
      Checks.paramNotNull(context, "context");
      Checks.paramNotNull(intent, "intent");
      String action = intent.getAction();
      if (action != null) {
         boolean armed = false;
         // The switch on the action's hash code is narrowed by an equals check in each case, so
         // only exact matches of the three actions go on; any other action, including a hash
         // collision, returns.
         switch(action.hashCode()) {
         case -1787487905:
            if (!action.equals("android.intent.action.QUICKBOOT_POWERON")) {
               return;
            }
            break;
         case 798292259:
            if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
               return;
            }
            break;
         case 1737074039:
            if (!action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
               return;
            }
            break;
         default:
            return;
         }

         SharedPreferences preferences = context.getSharedPreferences("vpn_boot", Context.MODE_PRIVATE);
         Checks.expressionValue(preferences, "getSharedPreferences(...)");
         if (preferences.getBoolean("armed", false)) {
            armed = true;
         }

         if (armed) {
            Context applicationContext = context.getApplicationContext();
            Checks.notNull(applicationContext);
            if (VpnServices.getPrefs(applicationContext).contains("config")) {
               // goAsync keeps the broadcast alive after onReceive returns; its PendingResult is
               // handed to BootTask together with the application context.
               PendingResult result = this.goAsync();
               VpnServices.EXECUTOR.execute(new BootTask(applicationContext, 5, result));
            } else {
               VpnStatus.fallback(applicationContext);
            }
         }
      }
   }
}
