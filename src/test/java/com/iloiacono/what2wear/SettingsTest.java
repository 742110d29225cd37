/*
 * Checks what each setting does once changed: the temperature unit and icon set as seen on the
 * main screen, the two icon pickers, backup, reset and restore of the user's clothes, the alarms
 * armed by the notification switch and the widget interval, and the log mail. Settings are changed
 * through SettingsActivity's own list rows and dialogs, via click(), openPicker() and tapRow(), so
 * the same listeners run as on a tap. alarm() finds a scheduled alarm by the action of its intent,
 * and it is shared with NotificationTest together with NOTIFY and DOWNLOAD. Each test gets a new
 * stub, but only the tests that load weather point the app at it.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.Zip;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.model.My_Clothes;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These actions are matched against the intents of scheduled alarms; the tests don't send
     * them.
     */
    static final String NOTIFY = "com.iloiacono.what2wear.ACTION_NOTIFY";
    static final String DOWNLOAD = "com.iloiacono.what2wear.ACTION_DOWNLOAD";
    private OpenWeatherMapStub stub;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void fahrenheitChosenInSettingsShowsAfterReturningToTheMainScreen() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Rome");
        What2WearActivity main = AppTestSupport.launch(What2WearActivity.class);
        // Launching the main screen alone arms the notification, before any setting is touched.
        assertNotNull("the main screen arms the daily notification", alarm(NOTIFY));
        // Strips the degree sign so the number parses; for example, "21°" gives 21.
        int celsius = Integer.parseInt(text(main, R.id.textCurrentTemp).replace("°", ""));

        changeSettings(main, settings -> ((ListPreference) settings.findPreference("pref_temp")).setValue("1"));

        assertTrue(text(main, R.id.textRealTemp).endsWith("°F"));
        // parsed again in the new unit, not only formatted: the current temperature too
        int fahrenheit = Integer.parseInt(text(main, R.id.textCurrentTemp).replace("°", ""));
        // Both readings are whole numbers, and the Fahrenheit one must be within 2.5 of the
        // converted Celsius one. For example, 20°C converts to 68, so any value from 65.5 to 70.5
        // passes.
        assertEquals(celsius * 1.8 + 32, fahrenheit, 2.5);
        assertEquals("Rome", text(main, R.id.textSelectedCity));
    }

    @Test
    public void iconSetChosenInSettingsRedrawsTheListsAfterReturningToTheMainScreen() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Rome");
        What2WearActivity main = AppTestSupport.launch(What2WearActivity.class);
        // WeatherRefreshTest.page returns the hourly page's view, which is its list.
        ListView hourly = (ListView) WeatherRefreshTest.page(main, HourlyActivity.class);
        int code = WeatherInfo.getInstance(app).getHourlyInfo().get(0).getCode();
        // Icon set 0 is in effect before the change; after row 1 is picked, the same code must map
        // to set 1's URI.
        assertEquals(CommonUtilities.GetResourceURI(code, 0, app), icon(hourly));

        changeSettings(main, settings -> tapRow(openPicker(settings, "pref_iconset"), 1));

        assertEquals(CommonUtilities.GetResourceURI(code, 1, app), icon(hourly));
    }

    /** Settings opened from the main screen's menu, changed, and left with Back. */
    private static void changeSettings(What2WearActivity main, Consumer<SettingsActivity> change) throws InterruptedException {
        // Settings is started for a result, so the test takes the recorded request and builds the
        // activity from its intent.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        change.accept(settings);
        settings.finish();
        // Finishing and handing back RESULT_CANCELED with no data matches what Back gives the main
        // screen; idling afterwards lets the main screen reload.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idleUntilQuiet();
    }

    /** The icon of the first row, as the main screen's layout has drawn it. */
    private static Uri icon(ListView list) throws Exception {
        ImageView image = list.getChildAt(0).findViewById(R.id.itemIcon);
        // Reads, through reflection, the URI the row's ImageView holds in its mUri field; the list
        // must already have its first row laid out.
        return (Uri) AppTestSupport.field(ImageView.class, "mUri").get(image);
    }

    @Test
    public void eachIconPickerStoresTheTappedRowUnderItsOwnKey() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tapRow(openPicker(settings, "pref_iconset"), 1);
        // Picking a row stores its index as a string, and the widget key stays unset until its own
        // picker is used.
        assertEquals("1", prefs.getString("pref_iconset", null));
        assertNull(prefs.getString("pref_widget_iconset", null));

        tapRow(openPicker(settings, "pref_widget_iconset"), 1);
        assertEquals("1", prefs.getString("pref_widget_iconset", null));
    }

    @Test
    public void backupResetRestoreBringsTheUsersClothesBack() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DatabaseManager db = DatabaseManager.getInstance(app);
        // The arguments are image name "my_shirt", category id 4 and colour id 2, and all three
        // are checked again after the restore.
        db.insertMyClothesElement("my_shirt", 4, 2);
        click(settings, "restore_db"); // no backup yet: the closet stays
        assertTrue(ShadowToast.showedToast(app.getString(R.string.noBackupFile)));
        assertEquals(1, db.getAllMyClothes().size());

        click(settings, "backup_db");
        // Reset also empties the user's clothes table.
        click(settings, "reset_prefs");
        assertTrue(db.getAllMyClothes().isEmpty());
        click(settings, "backup_db"); // nothing to save: the backup made before survives
        click(settings, "restore_db");

        List<My_Clothes> clothes = db.getAllMyClothes();
        // The restore brings back exactly the one item saved by the first backup.
        assertEquals(1, clothes.size());
        assertEquals("my_shirt", clothes.get(0).getImage_name());
        assertEquals(4, (int) clothes.get(0).getCategory_id());
        assertEquals(2, (int) clothes.get(0).getColor_id());
    }

    @Test
    public void notificationSwitchArmsAndCancelsTheDailyAlarm() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference notification = (CheckBoxPreference) settings.findPreference("pref_notification_enabled");

        // The switch is turned off first, so that turning it on is a real change and its listener
        // fires even when the default is on.
        notification.setChecked(false);
        AppTestSupport.idleUntilQuiet();
        notification.setChecked(true);
        AppTestSupport.idleUntilQuiet();
        assertNotNull(alarm(NOTIFY));

        notification.setChecked(false);
        AppTestSupport.idleUntilQuiet();
        // Turning the switch off removes the alarm itself.
        assertNull(alarm(NOTIFY));
    }

    @Test
    public void widgetIntervalArmsAndCancelsTheWidgetAlarm() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference interval = (ListPreference) settings.findPreference("pref_widget_update");
        // Starting the service with this action arms the daily notification and its download. The
        // download's time is recorded to show that the widget setting leaves it alone.
        Robolectric.buildService(UpdateService.class, new Intent("com.iloiacono.what2wear.NOTIFICATION_ALARM_START")).create().startCommand(0, 1);
        long download = alarm(DOWNLOAD).getTriggerAtMs(); // the daily notification's

        interval.setValue("360");
        AppTestSupport.idleUntilQuiet();
        // The value 360 is read as minutes: 360 × 60,000 ms = 6 h, so the refresh alarm must fall
        // within a minute of now + 6 h.
        assertEquals(System.currentTimeMillis() + 6 * 3600_000L, alarm("com.iloiacono.what2wear.ACTION_REFRESH").getTriggerAtMs(), 60_000);

        interval.setValue("0");
        AppTestSupport.idleUntilQuiet();
        // Interval "0" cancels the refresh alarm.
        assertNull(alarm("com.iloiacono.what2wear.ACTION_REFRESH"));
        assertEquals(download, alarm(DOWNLOAD).getTriggerAtMs());
    }

    @Test
    public void sendLogsMailsTheZippedCache() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Rome");
        // Loads weather so the cache file exists for the archive.
        DownloadInfo.GetWeatherConditions(app, "Rome", false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        click(settings, "send_logs");

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A selector with mailto data means only apps that handle mailto can take the mail, while
        // EXTRA_STREAM carries the zip.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.iloiacono.what2wear.provider/external/w2wLogs.zip", zip.toString());

        // an archive that can't be written whole is not passed on as if it were
        String cache = CommonVariables.getFullPath() + CommonVariables.getCachedXmlData();
        // The copy has the same file name as the cache file but sits in another folder, and the
        // Zip constructor must throw IOException for this pair.
        File copy = new File(app.getCacheDir(), CommonVariables.getCachedXmlData());
        Files.copy(new File(cache).toPath(), copy.toPath());
        assertThrows(IOException.class, () -> new Zip(new String[] {cache, copy.getPath()}, app.getCacheDir() + "/logs.zip"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent with the given action,
     * or null when none does; alarms that share one action are not told apart.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        return null;
    }

    /** A tap on the preference's row of the settings list. */
    static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        // Rows are matched by identity against the Preference object, since the adapter's items
        // are the preferences themselves.
        ListAdapter adapter = list.getAdapter();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == preference) {
                // Passes the row position as the id too, then runs queued main-thread work so
                // dialogs and listeners have acted before returning.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Thrown when no row holds that preference, which includes findPreference returning null.
        throw new AssertionError("no row for " + key);
    }

    static AlertDialog openPicker(SettingsActivity settings, String key) {
        click(settings, key);
        // The picker is taken to be the most recent dialog, the one the click just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapRow(AlertDialog picker, int row) {
        ListView rows = picker.getListView();
        // Clicks the row view the adapter builds for that position, so the row's own click handler
        // runs rather than the list's item listener; idling afterwards lets it store the choice.
        rows.getAdapter().getView(row, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
