/*
 * Thermometer widget. onReceive sets this type's counter and passes the broadcast to the shared
 * handler. RefreshWidget writes the unrounded felt temperature as text and shows the same Celsius
 * value as a progress bar position. Unlike the other layouts, it reads no icon-set preference and
 * sets no image.
 */
package main.java.com.iloiacono.what2wear.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Widget 2: Widget with thermometer bar
 */
public class WidgetProvider2 extends W2WAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WidgetProvider2.class);

    private static RemoteViews updateViews;

    private static String widgetProviderName = WidgetProvider2.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        widgetCount_2 = widgetsInstalled(context, widgetProviderName);

        super.onReceive(context, intent);
    }

    private static void createView(Context context) {
        log.debug("creating view...");

        // Each refresh starts from a new widget2 layout whose root fires the APPWIDGET_CLICK
        // intent.
        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2);

        PendingIntent pendingIntent = CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK");

        updateViews.setOnClickPendingIntent(R.id.widget2, pendingIntent);
    }

    public static void RefreshWidget(Context context, WeatherInfo info) {
        try {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widgetProviderName);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
            if (widgetIDs.length != 0) {
                createView(context);

                // This value is in Celsius and also drives the bar, whatever unit the text uses.
                float realTemp = info.getRealTemp();

                // The text is not rounded, so a value of 21.5 is displayed as "21.5°". In
                // Fahrenheit mode, the converted value is appended as it is returned.
                String temp = "";
                if (CommonUtilities.getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
                    temp = CommonUtilities.convertCelsiusToFarhenheit(realTemp) + "°";
                else
                    temp = realTemp + "°";

                updateViews.setTextViewText(R.id.widget2RealTempLabel, temp);
                // Bar range 0..80 covers -24..56 °C
                updateViews.setProgressBar(R.id.widget2ThermBar, 80, (int) (realTemp + 24), false);

                // Refresh widget
                manager.updateAppWidget(thisWidget, updateViews);

                log.debug("widget refreshed");
            } else
                log.debug("no widgets");
        } catch (Exception ex) {
            // Exceptions are only logged, and the widgets keep their previous content.
            log.debug("Exception", ex);
        }
    }
}
