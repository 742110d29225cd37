/*
 * Checks the daily weather notification and its alarms by driving UpdateService with the NOTIFY
 * intent against the OpenWeatherMapStub server, and checks the boot broadcast through
 * IntentReceiver. setUp starts a fresh app and stub for each test, and tearDown stops the stub.
 * The tests read what was posted from NotificationManager through posted(), and what was armed
 * from the alarm manager through SettingsTest.alarm. Each test moves pref_notification_time before
 * acting, because the service and the receiver schedule from it.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static main.java.com.iloiacono.what2wear.SettingsTest.DOWNLOAD;
import static main.java.com.iloiacono.what2wear.SettingsTest.NOTIFY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import main.java.com.iloiacono.what2wear.receivers.IntentReceiver;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private OpenWeatherMapStub stub;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppTestSupport.useWeatherStub(stub, "Singapore");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void notifyTellsTheFeelOfTheCachedWeatherAndArmsTheNextOne() throws Exception {
        // Fills the weather cache from the stub and waits for all background work, so a cache file
        // exists before the singleton is cleared below.
        DownloadInfo.GetWeatherConditions(app, "Singapore", false);
        AppTestSupport.idleUntilQuiet();
        AppTestSupport.field(WeatherInfo.class, "instance").set(null, null); // woken by the alarm: only the cache is left
        long now = System.currentTimeMillis();
        prefs.edit().putLong("pref_notification_time", now - 3600_000L).commit(); // today's time has passed

        // a slow phone: a parse in the background, which needs the settings, is held up until
        // the notification is out
        synchronized (AppTestSupport.field(prefs.getClass(), "mLock").get(prefs)) {
            Robolectric.buildService(UpdateService.class, new Intent(NOTIFY)).create().startCommand(0, 1);
        }
        AppTestSupport.idleUntilQuiet();

        Notification notification = posted();
        assertNotNull(notification);
        // Reads the weather the service loaded from the cache, so the expected title and text come
        // from the same data the notification used.
        WeatherInfo info = WeatherInfo.getInstance(app);
        assertEquals(app.getString(R.string.forecast_title, info.getRealTempDesc(), "Singapore"),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // Singapore's storms come and go within the hours that the notification looks ahead
        assertTrue(info.getWeatherNotificationDesc().startsWith(info.getCurrentText() + " - "));
        assertEquals(info.getWeatherNotificationDesc(), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // the next one is tomorrow, not at once again, and so is the download before it
        long next = SettingsTest.alarm(NOTIFY).getTriggerAtMs();
        // The notification time was set an hour ago, so the next one falls at now − 1 h + 24 h =
        // now + 23 h, inside the window (now + 22 h, now + 24 h].
        assertTrue(next > now + 22 * 3600_000L && next <= now + 24 * 3600_000L);
        long download = SettingsTest.alarm(DOWNLOAD).getTriggerAtMs();
        // The download may be armed up to 15 minutes before the next notification, or less than a
        // minute after it.
        assertTrue(download > next - 15 * 60_000L && download < next + 60_000L); // within its minute
    }

    @Test
    public void notifyWithoutCachedWeatherSendsNothingAndWaitsForTomorrow() throws Exception {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("pref_notification_time", now - 60_000L).commit();
        Robolectric.buildService(UpdateService.class, new Intent(NOTIFY)).create().startCommand(0, 1);
        AppTestSupport.idleUntilQuiet();
        // No download ran in this test, so there is no cache to describe and nothing is posted;
        // the NOTIFY alarm is still armed for a later time.
        assertNull(posted());
        assertTrue(SettingsTest.alarm(NOTIFY).getTriggerAtMs() > now);
    }

    /**
     * Returns the notification posted under id 15490, or null when none is active; notifications
     * with any other id are ignored.
     */
    private Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : nm.getActiveNotifications())
            if (posted.getId() == 15490)
                return posted.getNotification();
        return null;
    }

    @Test
    public void bootArmsTheDailyNotificationAtItsTimeUnlessSwitchedOff() throws Exception {
        // Sets 07:35 on today's date, with seconds and milliseconds left at their current values.
        // The test checks only the hour and minute of the alarm, so it passes whether the receiver
        // picks today or tomorrow.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 35);
        prefs.edit().putLong("pref_notification_time", time.getTimeInMillis()).commit();

        boot();
        ShadowAlarmManager.ScheduledAlarm alarm = SettingsTest.alarm(NOTIFY);
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(35, at.get(Calendar.MINUTE));

        // After the switch is turned off, a second boot must leave no NOTIFY alarm at all.
        prefs.edit().putBoolean("pref_notification_enabled", false).commit();
        boot();
        assertNull(SettingsTest.alarm(NOTIFY));
    }

    private void boot() throws InterruptedException {
        // The explicit component sends the boot broadcast straight to IntentReceiver. The idle
        // wait lets any work it starts finish before the alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, IntentReceiver.class)));
        AppTestSupport.idleUntilQuiet();
    }
}
