/*
 * Runs the app's background weather work. Each command's action string picks a branch in
 * onStartCommand, which schedules or cancels AlarmManager alarms, starts a weather download, shows
 * the daily forecast notification or handles widget taps. The alarms fire PendingIntents built for
 * the ACTION_REFRESH, ACTION_NOTIFY and ACTION_DOWNLOAD actions, which are actions this method
 * handles, so scheduling and handling form a loop. A download either goes through LocationService,
 * which answers with ACTION_CHANGE_LOCATION, or uses the saved city directly. onCreate sets the
 * contexts and the static preferences, and all work happens in onStartCommand, not onHandleIntent.
 */
package main.java.com.iloiacono.what2wear.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.Random;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.SplashScreenActivity;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.ProviderData;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;
import main.java.com.iloiacono.what2wear.widget.W2WAppWidgetProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateService extends IntentService {

    private Context mContext;
    private static Context mStaticContext;
    /**
     * Static preferences, loaded in onCreate and read by the alarm, download and notification
     * code.
     */
    static SharedPreferences settings;
    private static final Logger log = LoggerFactory.getLogger(UpdateService.class);

    private static final String LOG_TAG = "W2W UpdateService";
    public static final int NOTIFICATION_ID = 15;
    /**
     * The last interval in milliseconds read by setWidgetAlarm; 0 or less means the widget alarm
     * is cancelled.
     */
    public static long UPDATE_FREQUENCY = 0;
    NotificationManagerCompat mNotificationManagerCompat;

    public UpdateService() {
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        // Both contexts are set before super.onCreate and the preferences after it, so all exist
        // before onStartCommand runs.
        mContext = getBaseContext();
        mStaticContext = getBaseContext();

        super.onCreate();

        mNotificationManagerCompat = NotificationManagerCompat.from(mContext);
        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) //API 26 - O
            startForeground(CommonVariables.getNotificationId(), CommonUtilities.GetNotification(getString(R.string.app_name), getString(R.string.notificationContent), -1, mContext));
        // A restart after START_STICKY can deliver a null intent; then no branch runs and the
        // service just stops.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            log.debug("onStartCommand: " + action);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // downloadIntent has an action of its own, so the download alarm and the widget alarm
            // don't replace or cancel each other; both get the ACTION_REFRESH handling.
            final PendingIntent updatePendingIntent = updateIntent();
            final PendingIntent notifyPendingIntent = notifyIntent();
            final PendingIntent downloadPendingIntent = downloadIntent();
            // START passes _change false, so today's time is kept if no notification was sent
            // today. CHANGE passes true and moves a time that has passed to tomorrow.
            if (action.compareTo("com.iloiacono.what2wear.NOTIFICATION_ALARM_START") == 0) {
                setNotificationAlarm(am, downloadPendingIntent, notifyPendingIntent, false);
            } else if (action.compareTo("com.iloiacono.what2wear.NOTIFICATION_ALARM_CHANGE") == 0) {
                setNotificationAlarm(am, downloadPendingIntent, notifyPendingIntent, true);
            } else if (action.compareTo("com.iloiacono.what2wear.NOTIFICATION_ALARM_STOP") == 0) {
                // Cancelling needs a PendingIntent matching the scheduled one, which notifyIntent
                // rebuilds from the same action.
                am.cancel(notifyPendingIntent);
            } else if (action.compareTo("com.iloiacono.what2wear.UPDATE_ALARM_START") == 0) {
                setWidgetAlarm(am, updatePendingIntent);
            } else if (action.compareTo("com.iloiacono.what2wear.UPDATE_ALARM_STOP") == 0) {
                am.cancel(updatePendingIntent);
            } else if (action.compareTo("com.iloiacono.what2wear.ACTION_REFRESH") == 0 || action.compareTo("com.iloiacono.what2wear.ACTION_DOWNLOAD") == 0) {

                // With automatic location, LocationService gets a fix and sends
                // ACTION_CHANGE_LOCATION back here, which does the download. Otherwise the saved
                // city is downloaded at once on a background thread.
                if (CommonUtilities.getSelectedLocation(mContext) == WeatherInfo.Location.AUTOMATIC)
                    CommonUtilities.startService(LocationService.class, "com.iloiacono.what2wear.ACTION_START_SERVICE", mContext);
                else {
                    final String location = settings.getString(Preferences.PREF_SEARCH_CITY, Preferences.DEF_SEARCH_CITY);
                    CommonUtilities.performOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadInfo.GetWeatherConditions(mContext, location, false);
                        }
                    });
                }
                // Set again after every refresh because from API 26 the widget alarm fires only
                // once.
                setWidgetAlarm(am, updatePendingIntent);
            }
            else if (action.compareTo("com.iloiacono.what2wear.ACTION_CHANGE_LOCATION") == 0) {
                // The "location" extra is the comma-joined coordinate string that LocationService
                // built.
                final String location = intent.getStringExtra("location");

                CommonUtilities.performOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo.GetWeatherConditions(mContext, location, false);
                    }
                });
            }
            else if (action.compareTo("com.iloiacono.what2wear.ACTION_NOTIFY") == 0) {
                sendNotification();
                // From API 26 the notify alarm is one-shot, so the next one is set after each
                // notification, at tomorrow's time even when none could be sent. Older versions
                // repeat daily.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) //API 26 - O
                    setNotificationAlarm(am, downloadPendingIntent, notifyPendingIntent, true);
            } else if ("com.iloiacono.what2wear.APPWIDGET_CLICK".compareTo(intent.getAction()) == 0) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                Intent i = new Intent(mContext, SplashScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
            else if ("com.iloiacono.what2wear.APPWIDGET_REFRESH".compareTo(intent.getAction()) == 0) {
                W2WAppWidgetProvider.refresh(mStaticContext, intent);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) //API 26 - O
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        // Each command is done here, or on threads of its own, so the service stops afterwards.
        stopSelf(startId);
        // START_STICKY asks the system to recreate the service if it is killed while started, with
        // a null intent, which the check above handles.
        return START_STICKY;
    }

    /**
     * Not reached for commands sent to this service, because onStartCommand handles them itself
     * without passing them to the IntentService superclass, which is what queues intents for this
     * method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        log.debug("OnHandleIntent");
        return;
    }

    private PendingIntent updateIntent() {
        return CommonUtilities.getPendingIntent(mContext, "com.iloiacono.what2wear.ACTION_REFRESH");
    }

    private PendingIntent notifyIntent() {
        return CommonUtilities.getPendingIntent(mContext, "com.iloiacono.what2wear.ACTION_NOTIFY");
    }

    private PendingIntent downloadIntent() {
        return CommonUtilities.getPendingIntent(mContext, "com.iloiacono.what2wear.ACTION_DOWNLOAD");
    }

    private void setWidgetAlarm(AlarmManager _am, PendingIntent _pendingIntent) {
        // The interval is in milliseconds and becomes the delay of the first alarm; for example,
        // 3,600,000 ms gives 3,600 seconds, so the alarm is set one hour from now.
        long updateFrequency = CommonUtilities.getSelectedUpdateInterval(mContext);
        UPDATE_FREQUENCY = updateFrequency;
        if (updateFrequency > 0) {
            int seconds = (int) (updateFrequency / 1000);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, seconds);
            log.debug(String.format("Set WIDGET UPDATE to %s", calendar.getTime()));
            // Before API 26 the alarm repeats with the daily interval. From API 26 it fires once,
            // even in idle mode, and the REFRESH branch sets the next one.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) //API 26 - O
                _am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, _pendingIntent);
            else
                _am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), _pendingIntent);
        } else {
            _am.cancel(_pendingIntent);
        }
    }

    private void setNotificationAlarm(AlarmManager _am, PendingIntent _dpendingIntent, PendingIntent _npendingIntent, boolean _change) {
        long now = System.currentTimeMillis();

        // Only the hour and minute of the stored notification time are used; the date comes from
        // now.
        long time = settings.getLong(Preferences.PREF_NOTIFICATION_TIME, Preferences.DEF_NOTIFICATION_TIME);
        long lastNotification = settings.getLong(Preferences.PREF_LAST_NOTIFICATION, Preferences.DEF_LAST_NOTIFICATION);
        Calendar notificationTime = Calendar.getInstance();
        notificationTime.setTimeInMillis(time);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);

        c.set(Calendar.HOUR_OF_DAY, notificationTime.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, notificationTime.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);


        Calendar lastNotificationCal = Calendar.getInstance();
        lastNotificationCal.setTimeInMillis(lastNotification);
        // Example: the notification time is 08:00 and it is now 10:30, so today's 08:00 has
        // passed. With _change, or when the last notification fell on today's day of the year, the
        // alarm moves to tomorrow at 08:00. Otherwise it stays in the past, and an alarm set in
        // the past fires at once, so a missed notification is sent right away.
        if (c.getTimeInMillis() < now && (_change || lastNotificationCal.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR))) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        Random r = new Random();
        // The download time is the notification time minus 0 to 14 minutes, with a random second,
        // on the notification's day. Example: 08:00 with draws 42 and 7 gives 07:53:42.
        Calendar calDownload = Calendar.getInstance();
        calDownload.setTimeInMillis(c.getTimeInMillis());
        calDownload.set(Calendar.HOUR_OF_DAY, notificationTime.get(Calendar.HOUR_OF_DAY));
        calDownload.set(Calendar.MINUTE, notificationTime.get(Calendar.MINUTE));
        calDownload.set(Calendar.SECOND, r.nextInt(60));
        //offset random, riducendo di massimo 15 minuti rispetto all'orario di notifica
        calDownload.add(Calendar.MINUTE, -r.nextInt(15));
        // When notifications are disabled, both the download and notify alarms are cancelled
        // instead of set.
        boolean notificationEnabled = settings.getBoolean(Preferences.PREF_NOTIFICATION_ENABLED, Preferences.DEF_NOTIFICATION_ENABLED);
        if (notificationEnabled) {
            log.debug(String.format("Set NOTIFICATION DOWNLOAD to %s", calDownload.getTime()));
            log.debug(String.format("Set NOTIFICATION to %s", c.getTime()));
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) { //API 26 - O
                // Before API 26 both alarms repeat daily. From API 26 each fires once, and the
                // ACTION_NOTIFY branch schedules the next pair.
                _am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calDownload.getTimeInMillis(), AlarmManager.INTERVAL_DAY, _dpendingIntent);
                _am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, _npendingIntent);
            } else {
                _am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calDownload.getTimeInMillis(), _dpendingIntent);
                _am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), _npendingIntent);
            }
        } else {
            log.debug("NOTIFICATION disabled");
            _am.cancel(_dpendingIntent);
            _am.cancel(_npendingIntent);
        }
    }

    private void sendNotification() {
        try {
            // Without cached provider data, nothing is sent and nothing is recorded.
            ProviderData pd = DownloadInfo.getProviderDataFromCache(WeatherForecastProvider.DataType.ALL);
            if (pd != null) {
                WeatherInfo _weatherInfo = WeatherInfo.getInstance(getBaseContext());
                // updateInfo parses the hourly data in the background, and the description below
                // reads it at once: it is parsed here, on this thread, instead
                final String hourlyData = pd.getHourlyData();
                pd.setHourlyData(null);
                _weatherInfo.updateInfo(pd);
                _weatherInfo.getProviderData().setHourlyData(hourlyData);
                _weatherInfo.addHourlyInfo(hourlyData);
                // A null temperature description is taken as weather info that couldn't be built,
                // and is only logged.
                if (_weatherInfo.getRealTempDesc() != null) {
                    CommonUtilities.firebaseEvent("notification_send",mContext);

                    // The send time is saved before the system check below, so a notification the
                    // system blocks still counts as today's for setNotificationAlarm's same-day
                    // test.
                    CommonVariables.setPendingNotification(false);

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(Preferences.PREF_LAST_NOTIFICATION, System.currentTimeMillis());
                    editor.apply();

                    String title = String.format(mContext.getString(R.string.forecast_title), _weatherInfo.getRealTempDesc(), _weatherInfo.getDisplayName());

                    String description = _weatherInfo.getWeatherNotificationDesc();

                    String wCode;
                    wCode = "yw6_" + _weatherInfo.getCurrentCode();
                    // getIdentifier returns 0 when no drawable has the name "yw6_" followed by the
                    // current condition code.
                    int id = getResources().getIdentifier(wCode, "drawable", getPackageName());
                    NotificationManager manager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // areNotificationsEnabled exists from API 24, so older versions skip this
                    // check and always try to post.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            && (!manager.areNotificationsEnabled())) {
                        Log.d("ContentValues", "Notifications are NOT enabled!");
                        return; // Skip sending notifications
                    }

                    final Notification notification = CommonUtilities.GetNotification(title, description, id, this);
                    // Posted under CommonVariables.getNotificationAlarmId(), so a later forecast
                    // with the same id replaces the one shown.
                    manager.notify(CommonVariables.getNotificationAlarmId(), notification);
                } else {
                    log.debug("Error loading notification");
                }
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
    }
}
