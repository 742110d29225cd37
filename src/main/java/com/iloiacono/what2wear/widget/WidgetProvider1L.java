/*
 * Large forecast widget. RefreshWidget, called by the base provider, rebuilds the views and shows
 * the city, current icon, felt temperature with its description and per-day forecast cards. The
 * felt value and its description are colored by temperature. The card views are found by composed
 * resource names, so the layout has to supply matching ids for each card index. All placed
 * instances receive the same views.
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

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Widget 1L: Large widget with forecast cards
 */
public class WidgetProvider1L extends W2WAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider1L.class);

    private static RemoteViews updateViews;

    private static String widgetProviderName = WidgetProvider1L.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        widgetCount_1L = widgetsInstalled(context, widgetProviderName);

        super.onReceive(context, intent);
    }

    private static void createView(Context context) {
        log.debug("creating view...");

        // Each refresh starts from a new widget1_l layout whose root opens the APPWIDGET_CLICK
        // intent.
        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1_l);

        PendingIntent pendingIntent = CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK");

        updateViews.setOnClickPendingIntent(R.id.widget1l, pendingIntent);
    }

    public static void RefreshWidget(Context context, WeatherInfo info) {
        try {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widgetProviderName);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
            if (widgetIDs.length != 0) {
                createView(context);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                Integer iconSet = Integer.parseInt(settings.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET));

                // The felt temperature is converted to Fahrenheit before rounding when that unit
                // is selected. The forecast highs and lows below are not converted.
                int realTemp = Integer.MIN_VALUE;
                if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
                    realTemp = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(info.getRealTemp())).intValue();
                else
                    realTemp = CommonUtilities.round(info.getRealTemp()).intValue();

                // Current temperature
                updateViews.setViewVisibility(R.id.progressBar, View.GONE);
                updateViews.setTextViewText(R.id.city, info.getCityName());
                updateViews.setImageViewUri(R.id.imageCurrent, CommonUtilities.GetResourceURI(info.getCurrentCode(), iconSet, context));
                updateViews.setTextViewText(R.id.realTemp, realTemp + "°");
                // getRealTempDesc is the text label for the felt temperature, shown next to the
                // number.
                updateViews.setTextViewText(R.id.description, info.getRealTempDesc());

                // Set colors
                updateViews.setTextColor(R.id.realTemp, CommonUtilities.getTemperatureColor(info.getRealTemp()));
                updateViews.setTextColor(R.id.description, CommonUtilities.getTemperatureColor(info.getRealTemp()));

                // Forecasts
                for (int i = 0; i < info.getForecastDays().size() - 1; i++) {
                    // The ids are looked up by name, so card i needs views named image<i>, temp<i>
                    // and day<i> in the layout. getIdentifier returns 0 when a name is missing.
                    int imageID = context.getResources().getIdentifier("image" + i, "id", context.getPackageName());
                    int temp = context.getResources().getIdentifier("temp" + i, "id", context.getPackageName());
                    int day = context.getResources().getIdentifier("day" + i, "id", context.getPackageName());

                    updateViews.setImageViewUri(imageID, CommonUtilities.GetResourceURI(info.getForecastDays().get(i).getCode(), iconSet, context));
                    // The high and low are formatted with %d, so for example 18 and 9 are shown as
                    // "18°/9°".
                    updateViews.setTextViewText(temp, String.format("%d°/%d°", info.getForecastDays().get(i).getHigh(), info.getForecastDays().get(i).getLow()));
                    updateViews.setTextViewText(day, info.getForecastDays().get(i).getDay());
                }

                // Refresh widget
                manager.updateAppWidget(thisWidget, updateViews);

                log.debug("widget refreshed");
            } else
                log.debug("no widgets");
        } catch (Exception ex) {
            // A failure, for example an invalid icon-set preference, is logged and leaves the
            // widgets as they were.
            log.debug("Exception", ex);
        }
    }
}
