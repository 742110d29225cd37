/*
 * Small widget showing the condition icon, the felt temperature and today's high/low range. It
 * follows the same pattern as the other providers: onReceive sets its own counter and calls the
 * shared handler, and RefreshWidget rebuilds a RemoteViews and pushes it to every placed instance.
 */
package main.java.com.iloiacono.what2wear.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Widget 1XS: Small widget with current temperature and today's range
 */
public class WidgetProvider1XS extends W2WAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider1XS.class);

    private static RemoteViews updateViews;

    private static String widgetProviderName = WidgetProvider1XS.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        widgetCount_1XS = widgetsInstalled(context, widgetProviderName);

        super.onReceive(context, intent);
    }

    private static void createView(Context context) {
        log.debug("creating view...");

        // Inflates the widget1_xs layout and wires its root to the APPWIDGET_CLICK intent,
        // starting fresh on each refresh.
        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1_xs);

        PendingIntent pendingIntent = CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK");

        updateViews.setOnClickPendingIntent(R.id.widget1xs, pendingIntent);
    }

    public static void RefreshWidget(Context context, WeatherInfo info) {
        try {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widgetProviderName);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
            // The views are built only when at least one instance is placed.
            if (widgetIDs.length != 0) {
                createView(context);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                // The preference string is parsed as an integer. If parsing fails, the catch below
                // skips the redraw.
                Integer iconSet = Integer.parseInt(settings.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET));

                // Rounded felt temperature, converted to Fahrenheit first when that unit is
                // selected.
                int realTemp = Integer.MIN_VALUE;
                if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
                    realTemp = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(info.getRealTemp())).intValue();
                else
                    realTemp = CommonUtilities.round(info.getRealTemp()).intValue();

                updateViews.setImageViewUri(R.id.widget1ImageCurrent, CommonUtilities.GetResourceURI(info.getCurrentCode(), iconSet, context));
                // Today's range comes from forecast entry 0. An empty forecast list throws here,
                // and the catch skips the redraw.
                updateViews.setTextViewText(R.id.widget1Temp, String.format("%d°/%d°", info.getForecastDays().get(0).getHigh(), info.getForecastDays().get(0).getLow()));
                // Despite the view name, this label shows the rounded felt temperature, not
                // getCurrentTemp.
                updateViews.setTextViewText(R.id.widget1CurrentTemp, realTemp + "°");

                // Refresh widget
                manager.updateAppWidget(thisWidget, updateViews);

                log.debug("widget refreshed");
            } else
                log.debug("no widgets");
        } catch (Exception ex) {
            log.debug("Exception", ex);
        }
    }
}
