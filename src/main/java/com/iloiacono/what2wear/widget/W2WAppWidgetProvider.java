/*
 * Drives the app's home-screen weather widgets. Each broadcast recounts the placed widgets of all
 * six layout types into shared static counters. Depending on the intent action, it then starts or
 * stops the update alarm service, redraws from cached forecast data, or asks a service for fresh
 * data. All drawing goes through refreshWidgets, which calls the static RefreshWidget of each
 * layout type whose counter is positive, so the counters must be current before it runs.
 * refresh(Context) loads cached provider data into the WeatherInfo singleton first, while
 * refresh(Context, Intent) redraws only when a delivered result code reports success.
 */
package main.java.com.iloiacono.what2wear.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.services.LocationService;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.ProviderData;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class W2WAppWidgetProvider extends AppWidgetProvider {

    private static final Logger log = LoggerFactory.getLogger(W2WAppWidgetProvider.class);

    /**
     * Per-layout counts of placed widgets, static and shared with every subclass. getTotWidgets
     * overwrites all six; a value of 0 makes refreshWidgets skip that layout entirely.
     */
    protected static Integer widgetCount_1 = 0;
    protected static Integer widgetCount_1XS = 0;
    protected static Integer widgetCount_1L = 0;
    protected static Integer widgetCount_2 = 0;
    protected static Integer widgetCount_3_dgt = 0;
    protected static Integer widgetCount_3_ang = 0;

    /**
     * Set at the start of each broadcast and used by checkUpdates and the service starts, so it is
     * only meaningful while the current onReceive call is running.
     */
    protected Context mContext;

    protected static SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("OnReceive: " + intent.getAction());

        mContext = context;

        // Reassigned on every broadcast; only the boot-update flag below is read from it here.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean updateOnBoot = settings.getBoolean(Preferences.PREF_UPDATE_AFTER_BOOT, Preferences.DEF_UPDATE_AFTER_BOOT);

        // Recounting before the action checks keeps the counters current for any refresh triggered
        // below, and also decides whether the alarm should keep running.
        Integer widgetCount = getTotWidgets(context);
        if (widgetCount != 0) {
            // When widgets are enabled, the periodic alarm is started and the widgets are drawn
            // from cache right away. Fresh data is fetched only when the update-after-boot
            // preference is on.
            if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.compareTo(intent.getAction()) == 0) {
                CommonUtilities.startService(UpdateService.class, "com.iloiacono.what2wear.UPDATE_ALARM_START", mContext);

                refresh(context);

                if (updateOnBoot)
                    checkUpdates(context);
            } else if ("com.iloiacono.what2wear.APPWIDGET_ALARM".compareTo(intent.getAction()) == 0) {
                checkUpdates(context);
            } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.compareTo(intent.getAction()) == 0) {
                refresh(context);
            }
        } else {
            // No widget of any type is placed, so the update alarm is stopped.
            CommonUtilities.startService(UpdateService.class, "com.iloiacono.what2wear.UPDATE_ALARM_STOP", mContext);
        }

        // Runs after the custom handling, so the standard AppWidgetProvider callbacks see the
        // broadcast only after the counters and services have been handled.
        super.onReceive(context, intent);
    }

    /**
     * Chooses the data source. With automatic location, the location service is started to find
     * the position first. Otherwise the update service is asked to refresh directly. It uses
     * mContext rather than its parameter, so it relies on onReceive having set that field.
     */
    private void checkUpdates(Context context) {
        // Log event
        CommonUtilities.firebaseEvent("widget_update_check", mContext);

        // Check if automatic location
        if (CommonUtilities.getSelectedLocation(mContext) == WeatherInfo.Location.AUTOMATIC) {
            log.info("Retrieving current position...");

            // Automatic location, retrieve current position
            CommonUtilities.startService(LocationService.class, "com.iloiacono.what2wear.ACTION_START_SERVICE", mContext);
        } else {
            CommonUtilities.startService(UpdateService.class, "com.iloiacono.what2wear.ACTION_REFRESH", mContext);
        }
    }

    /**
     * Handles a result carried in the "resultCode" string extra. Only OK or ALREADY_UPDATED lead
     * to a redraw. A missing extra makes result null, so the comparison throws; the catch logs it
     * and nothing is redrawn.
     */
    public static void refresh(Context context, Intent intent) {
        try {
            String result = intent.getStringExtra("resultCode");

            if ((result.compareTo(CommonUtilities.ResultCode.OK.toString()) == 0) || (result.compareTo(CommonUtilities.ResultCode.ALREADY_UPDATED.toString()) == 0)) {
                // Updates the per-type widget counters used by refreshWidgets
                getTotWidgets(context);

                // Takes WeatherInfo as it currently stands; unlike refresh(Context), no updateInfo
                // call is made here.
                WeatherInfo info = WeatherInfo.getInstance(context);

                refreshWidgets(info, context);
            } else
                log.debug("Widget will not refresh!");
        } catch (Exception ex) {
            log.debug("Exception", ex);
        }
    }

    /**
     * Redraws from the cached ALL-type provider data. It does not recount widgets, so it relies on
     * counters that were already set, as onReceive does before calling it.
     */
    public static void refresh(Context context) {
        try {
            ProviderData pd = DownloadInfo.getProviderDataFromCache(WeatherForecastProvider.DataType.ALL);

            if (pd != null) {
                // Refresh only if data object is not null
                WeatherInfo info = WeatherInfo.getInstance(context);
                // Copies the cached data into the shared WeatherInfo instance before any layout
                // reads from it.
                info.updateInfo(pd);

                refreshWidgets(info, context);
            } else {
                log.debug("Data is null! Widget will not refresh!");
            }
        } catch (Exception ex) {
            log.debug("Exception", ex);
        }
    }

    /**
     * Dispatches to each layout's RefreshWidget, but only for layouts counted as placed. For
     * example, counters of 2 for layout 1 and 0 for the others redraw only layout 1.
     */
    private static void refreshWidgets(WeatherInfo info, Context context) {
        if (info != null) {
            if (widgetCount_1 > 0)
                WidgetProvider1.RefreshWidget(context, info);

            if (widgetCount_1XS > 0)
                WidgetProvider1XS.RefreshWidget(context, info);

            if (widgetCount_1L > 0)
                WidgetProvider1L.RefreshWidget(context, info);

            if (widgetCount_2 > 0)
                WidgetProvider2.RefreshWidget(context, info);

            if (widgetCount_3_dgt > 0)
                WidgetProvider3Dgt.RefreshWidget(context, info);

            if (widgetCount_3_ang > 0)
                WidgetProvider3Ang.RefreshWidget(context, info);
        }
        else
            log.debug("Info is null!");
    }

    /**
     * Counts placed instances of each provider class, stores each count in its counter and returns
     * the sum. For example, 2 of layout 1 plus 1 of layout 3 Ang gives 3.
     */
    public static Integer getTotWidgets(Context context) {
        widgetCount_1 = widgetsInstalled(context, WidgetProvider1.class.getName());
        widgetCount_2 = widgetsInstalled(context, WidgetProvider2.class.getName());
        widgetCount_1XS = widgetsInstalled(context, WidgetProvider1XS.class.getName());
        widgetCount_1L = widgetsInstalled(context, WidgetProvider1L.class.getName());
        widgetCount_3_dgt = widgetsInstalled(context, WidgetProvider3Dgt.class.getName());
        widgetCount_3_ang = widgetsInstalled(context, WidgetProvider3Ang.class.getName());

        Integer res = widgetCount_1 + widgetCount_2 + widgetCount_1XS + widgetCount_1L + widgetCount_3_dgt + widgetCount_3_ang;

        log.debug("GetTotWidgets: " + res);

        return res;
    }

    /**
     * Counts the widget ids bound to the provider class named className within this package. The result is
     * 0 when none is placed.
     */
    protected static int widgetsInstalled(Context context, String className) {
        ComponentName me = new ComponentName(context, className);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(me).length;
    }
}
