package main.java.com.iloiacono.what2wear.custom;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the builder of the last notification made by CommonUtilities.GetNotification for the whole
 * process.
 */
public class GlobalNotificationBuilder {
    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder = null;

    private GlobalNotificationBuilder() {
    }

    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        sGlobalNotificationCompatBuilder = builder;
    }
}
