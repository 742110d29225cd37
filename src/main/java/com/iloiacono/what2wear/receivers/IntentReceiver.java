/*
 * Restarts the daily notification alarms after the device finishes booting. On the boot-completed
 * broadcast it starts UpdateService with the notification-alarm start action, since alarms set
 * with AlarmManager do not survive a reboot.
 */
package main.java.com.iloiacono.what2wear.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.services.UpdateService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(IntentReceiver.class);

    @Override
    public void onReceive(Context context, Intent pIntent) {
        try
        {

            if (pIntent.getAction() != null) {
                log.debug("IntentReceiver - OnReceive: " + pIntent.getAction());

                // Any other non-null action is only logged, and exceptions are logged and
                // swallowed so they don't leave onReceive.
                if (pIntent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED) == 0) {
                    CommonUtilities.startService(UpdateService.class, "com.iloiacono.what2wear.NOTIFICATION_ALARM_START", context);
                }
            }
        }
        catch (Exception e) {
            log.debug(e.getMessage());
        }
    }
}
