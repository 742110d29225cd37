/*
 * Current-conditions widget. Its onReceive sets its own counter and then hands over to the shared
 * base handler. RefreshWidget, which the base class calls, builds a fresh RemoteViews with a click
 * action and fills in the condition icon, city, condition text, felt temperature and current
 * temperature. It then pushes that one view set to every placed instance of this widget.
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
 * Widget 1: Widget with current conditions
 */
public class WidgetProvider1 extends W2WAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider1.class);

    /**
     * Rebuilt by createView on each refresh, so no value from an earlier refresh carries over.
     * createView must run before any setter is called on it.
     */
    private static RemoteViews updateViews;

    private static String widgetProviderName = WidgetProvider1.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base onReceive then calls getTotWidgets, which recounts this type together with the
        // others.
        widgetCount_1 = widgetsInstalled(context, widgetProviderName);

        super.onReceive(context, intent);
    }

    /**
     * Inflates the widget1 layout and makes its whole root view fire the APPWIDGET_CLICK pending
     * intent.
     */
    private static void createView(Context context) {
        log.debug("creating view...");

        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1);

        PendingIntent pendingIntent = CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK");

        updateViews.setOnClickPendingIntent(R.id.widget1, pendingIntent);
    }

    public static void RefreshWidget(Context context, WeatherInfo info) {
        try {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widgetProviderName);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
            // With no instance of this type placed, nothing is built and only "no widgets" is
            // logged.
            if (widgetIDs.length != 0) {
                createView(context);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                // The icon set is stored as a string preference. A non-numeric value throws here
                // and is caught below, which leaves the widget undrawn.
                Integer iconSet = Integer.parseInt(settings.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET));

                // The felt temperature follows the chosen unit: it is converted to Fahrenheit
                // first when that unit is selected, then rounded to a whole number. The current
                // temperature below is shown exactly as getCurrentTemp returns it.
                int realTemp = Integer.MIN_VALUE;
                if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
                    realTemp = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(info.getRealTemp())).intValue();
                else
                    realTemp = CommonUtilities.round(info.getRealTemp()).intValue();

                // Hides the loading indicator now that data is available.
                updateViews.setViewVisibility(R.id.progressBar, View.GONE);
                updateViews.setImageViewUri(R.id.widget1ImageCurrent, CommonUtilities.GetResourceURI(info.getCurrentCode(), iconSet, context));
                updateViews.setTextViewText(R.id.widget1CityLabel, info.getCityName());
                updateViews.setTextViewText(R.id.widget1ConditionsLabel, info.getCurrentText());
                updateViews.setTextViewText(R.id.widget1RealFeelLabel, realTemp + "°");
                updateViews.setTextViewText(R.id.widget1CurrentTemp, info.getCurrentTemp() + "°");

                // Set color
                updateViews.setTextColor(R.id.widget1RealFeelLabel, CommonUtilities.getTemperatureColor(info.getRealTemp()));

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
