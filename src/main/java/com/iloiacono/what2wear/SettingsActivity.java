package main.java.com.iloiacono.what2wear;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.custom.IconItem;
import main.java.com.iloiacono.what2wear.custom.IconPickerPreference;
import main.java.com.iloiacono.what2wear.custom.WidgetIconPickerPreference;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings screen. Changes reach the rest of the app through the stored values; weather-related
 * ones also force the next download, and the alarm settings are passed on to UpdateService.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final Logger log = LoggerFactory.getLogger(SettingsActivity.class);

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        ((IconPickerPreference) findPreference(Preferences.PREF_ICON_SET)).setIcons(getIconItems(Preferences.PREF_ICON_SET, Preferences.DEF_ICON_SET));
        ((WidgetIconPickerPreference) findPreference(Preferences.PREF_WIDGET_ICON_SET)).setIcons(getIconItems(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET));

        findPreference(Preferences.PREF_NOTIFICATION_TIME).setOnPreferenceClickListener(this);
        findPreference(Preferences.PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(Preferences.PREF_RESTORE).setOnPreferenceClickListener(this);
        findPreference(Preferences.PREF_RESET).setOnPreferenceClickListener(this);
        findPreference(Preferences.PREF_SEND_LOGS).setOnPreferenceClickListener(this);
    }

    /**
     * One row per icon set of R.array.pref_icons_array, shown with its partly-cloudy icon (code 30);
     * the row stored under key is checked.
     */
    private List<IconItem> getIconItems(String key, String defValue) {
        String[] names = getResources().getStringArray(R.array.pref_icons_array);
        String selected = settings.getString(key, defValue);
        List<IconItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            items.add(new IconItem(names[i], CommonUtilities.GetResourceURI(30, i, this), selected.equals(String.valueOf(i))));
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        log.debug("onSharedPreferenceChanged: " + key);
        switch (key) {
            case Preferences.PREF_LOCATION:
            case Preferences.PREF_MAN_CITY_1:
            case Preferences.PREF_MAN_CITY_2:
            case Preferences.PREF_TEMPERATURE_UNIT:
            case Preferences.PREF_SPEED_UNIT:
            case Preferences.PREF_PERSONAL_FEEL:
            case Preferences.PREF_GENDER:
            case Preferences.PREF_ICON_SET:
                // the next refresh downloads and parses everything again with the new values
                DownloadInfo.setNeedsUpdate(true);
                break;
            case Preferences.PREF_WIDGET_UPDATE:
                CommonUtilities.startService(UpdateService.class, Preferences.DEF_WIDGET_UPDATE.equals(sharedPreferences.getString(key, Preferences.DEF_WIDGET_UPDATE))
                        ? "com.iloiacono.what2wear.UPDATE_ALARM_STOP" : "com.iloiacono.what2wear.UPDATE_ALARM_START", this);
                break;
            case Preferences.PREF_NOTIFICATION_ENABLED:
                CommonUtilities.startService(UpdateService.class, sharedPreferences.getBoolean(key, Preferences.DEF_NOTIFICATION_ENABLED)
                        ? "com.iloiacono.what2wear.NOTIFICATION_ALARM_CHANGE" : "com.iloiacono.what2wear.NOTIFICATION_ALARM_STOP", this);
                break;
            case Preferences.PREF_NOTIFICATION_TIME:
                CommonUtilities.startService(UpdateService.class, "com.iloiacono.what2wear.NOTIFICATION_ALARM_CHANGE", this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case Preferences.PREF_NOTIFICATION_TIME:
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(settings.getLong(Preferences.PREF_NOTIFICATION_TIME, Preferences.DEF_NOTIFICATION_TIME));
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // only the hour and minute are read back, by UpdateService
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        chosen.set(Calendar.MINUTE, minute);
                        settings.edit().putLong(Preferences.PREF_NOTIFICATION_TIME, chosen.getTimeInMillis()).apply();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), CommonUtilities.get24HourMode(this)).show();
                return true;
            case Preferences.PREF_BACKUP:
                DatabaseManager.getInstance(this).backupDatabase();
                return true;
            case Preferences.PREF_RESTORE:
                DatabaseManager.getInstance(this).restoreDatabase();
                return true;
            case Preferences.PREF_RESET:
                DatabaseManager.getInstance(this).resetDatabase();
                Toast.makeText(this, getString(R.string.resetDone), Toast.LENGTH_SHORT).show();
                return true;
            case Preferences.PREF_SEND_LOGS:
                CommonUtilities.sendLogs(this);
                return true;
            default:
                return false;
        }
    }
}
