/*
 * Analog-style widget showing the city, conditions with the felt-temperature description, felt and
 * current temperatures, today's range, the condition icon and the time of the last data update.
 * RefreshWidget, called by the base provider, reads the icon-set and clock-mode settings and
 * formats the update time. It then pushes one rebuilt view set to every placed instance. onReceive
 * only sets this type's counter before delegating to the shared handler.
 */
package main.java.com.iloiacono.what2wear.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Widget 3 ANG: Analog widget
 */
public class WidgetProvider3Ang extends W2WAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider3Ang.class);

    private static RemoteViews updateViews;

    private static String widgetProviderName = WidgetProvider3Ang.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        widgetCount_3_ang = widgetsInstalled(context, widgetProviderName);

        super.onReceive(context, intent);
    }

    private static void createView(Context context) {
        log.debug("creating view...");

        // Each refresh starts from a new widget3_ang layout whose root opens the APPWIDGET_CLICK
        // intent.
        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget3_ang);

        PendingIntent pendingIntent = CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK");

        updateViews.setOnClickPendingIntent(R.id.widget3_ang, pendingIntent);
    }

    public static void RefreshWidget(Context context, WeatherInfo info) {
        try {
            // Built from the class object rather than the stored name. Both forms pair this
            // context's package with this class name.
            ComponentName thisWidget = new ComponentName(context, WidgetProvider3Ang.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
            if (widgetIDs.length != 0) {
                createView(context);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                Integer iconSet = Integer.parseInt(settings.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET));

                // Selects the 12- or 24-hour pattern used for the update time below.
                boolean is24Hour = CommonUtilities.get24HourMode(context);

                // Day/month/two-digit year with the device's 12- or 24-hour clock, in the default
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat(is24Hour ? "dd/MM/yy HH:mm" : "dd/MM/yy h:mm a", Locale.getDefault());
                // The timestamp is the provider's update time for CURRENT data, read from the
                // shared provider in CommonVariables rather than from info.
                String timestamp = sdf.format(CommonVariables.getProvider().getUpdateTime(WeatherForecastProvider.DataType.CURRENT));

                // Rounded felt temperature, converted to Fahrenheit first when that unit is
                // selected.
                int realTemp = Integer.MIN_VALUE;
                if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
                    realTemp = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(info.getRealTemp())).intValue();
                else
                    realTemp = CommonUtilities.round(info.getRealTemp()).intValue();

                updateViews.setViewVisibility(R.id.progressBar, View.GONE);
                // Uses getSearchCity, unlike the other layouts, which show getCityName.
                updateViews.setTextViewText(R.id.widgetCityLabel, info.getSearchCity());
                // The condition text and the lowercased felt-temperature description are joined
                // with a comma.
                updateViews.setTextViewText(R.id.widgetConditionsLabel, String.format("%s, %s", info.getCurrentText(), info.getRealTempDesc().toLowerCase()));
                updateViews.setTextViewText(R.id.widgetRealFeelLabel, String.format("Real %d°", realTemp));
                updateViews.setTextViewText(R.id.widgetCurrentTemp, info.getCurrentTemp() + "°");
                // Today's high/low comes from forecast entry 0. An empty list throws, and the
                // catch skips the redraw.
                updateViews.setTextViewText(R.id.widgetTemps, String.format("%d°/%d°", info.getForecastDays().get(0).getHigh(), info.getForecastDays().get(0).getLow()));
                updateViews.setImageViewUri(R.id.widgetImageCurrent, CommonUtilities.GetResourceURI(info.getCurrentCode(), iconSet, context));
                updateViews.setTextViewText(R.id.widgetUpdateTimeLabel, timestamp);

                // Refresh widget
                manager.updateAppWidget(thisWidget, updateViews);

                log.debug("widget refreshed");
            } else
                log.debug("no widgets");
        } catch (Exception ex) {
            // Any exception, including a failed preference parse or a missing update time, is only
            // logged, and the widgets keep their previous content.
            log.debug("Exception", ex);
        }
    }
}
