/*
 * Keeps a home-screen weather widget in step with the latest weather data. onReceive stores the
 * current count from widgetsInstalled in widgetCount_3_dgt before the base provider handles each
 * intent. RefreshWidget runs only when at least one instance is placed: it rebuilds the static
 * updateViews through createView, fills it from preferences and the passed WeatherInfo, and pushes
 * one view to every instance at once. Any exception during a refresh is logged at debug level and
 * swallowed, so callers never see a failure.
 */
package main.java.com.iloiacono.what2wear.widget;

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
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider.DataType;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo.TempUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widget provider for the widget3_dgt layout
 */
public class WidgetProvider3Dgt extends W2WAppWidgetProvider
{
	private final static Logger log = LoggerFactory.getLogger(WidgetProvider3Dgt.class);

	/**
	 * Shared by all instances; createView replaces it with a fresh instance on each refresh, so
	 * settings from an earlier refresh never carry over.
	 */
	private static RemoteViews updateViews;

    /**
     * Passed to widgetsInstalled so that only instances of this provider are counted.
     */
    private static String widgetProviderName = WidgetProvider3Dgt.class.getName();

	@Override
    public void onReceive(Context context, Intent intent)
    {
		//get the latest count
		widgetCount_3_dgt = widgetsInstalled(context, widgetProviderName);
		
		// Runs after the count is stored, so the base class handles the intent with the updated
		// value.
		super.onReceive(context, intent);
	}

	/**
	 * creates the remote view
	 * 
	 * @param context
	 */
    private static void createView(Context context)
    {
		log.debug("creating view...");

		updateViews = new RemoteViews(context.getPackageName(), R.layout.widget3_dgt);
		// The click target is the layout's root view, so a tap anywhere on the widget fires the
		// pending intent for this action string.
		updateViews.setOnClickPendingIntent(R.id.widget3_dgt, CommonUtilities.getPendingIntent(context, "com.iloiacono.what2wear.APPWIDGET_CLICK"));
    }

	/**
     * refresh widget graphics
	 *
	 * @param context
	 * @param data
	 */
	public static void RefreshWidget(Context context, WeatherInfo data)
    {
		// Get all ids
		try
        {
			ComponentName thisWidget = new ComponentName(context, WidgetProvider3Dgt.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Holds every placed instance of this provider; an empty array means nothing to draw.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			//verify if there're widgets on
			if(allWidgetIds.length!=0)
			{
				// Must run before any set call below, since those calls act on updateViews.
				createView(context);

				// get preferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String strIconset = prefs.getString(Preferences.PREF_WIDGET_ICON_SET, Preferences.DEF_WIDGET_ICON_SET);
				// A stored value that is not numeric makes parseInt throw, and the outer catch
				// then skips the whole update.
				Integer selectedIconset = Integer.parseInt(strIconset);
				// For a time of 14:05 the pattern gives "HH:mm" as 14:05 in 24-hour mode and "h:mm
				// a" as 2:05 PM otherwise.
				boolean is24Hour = CommonUtilities.get24HourMode(context);
								
				// get formatted time
				SimpleDateFormat format = new SimpleDateFormat(is24Hour ? "dd/MM/yy HH:mm" : "dd/MM/yy h:mm a", Locale.getDefault());
				// The time follows the device's 12- or 24-hour setting.
				String time = format.format(CommonVariables.getProvider().getUpdateTime(DataType.CURRENT));

				// The real-feel reading is treated as Celsius: only the Fahrenheit setting
				// converts it, and other settings keep it as is before rounding.
				TempUnit selectedUnit = CommonUtilities.getSelectedTempUnit(context);
				// Both branches overwrite this, so the zero is never shown.
				int realTemp = 0;
				if (selectedUnit == TempUnit.FARHENHEIT)
				{
					realTemp =  CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(data.getRealTemp())).intValue();
				}
                else
				{
                    realTemp =  CommonUtilities.round(data.getRealTemp()).intValue() ;
				}

				// update widget data
				updateViews.setViewVisibility(R.id.progressBar, View.GONE);
				updateViews.setTextViewText(R.id.widgetCityLabel, data.getSearchCity());
				// Joins the condition text with the lowercased description, separated by a comma
				// and a space.
				updateViews.setTextViewText(R.id.widgetConditionsLabel, String.format("%s, %s",data.getCurrentText(), data.getRealTempDesc().toLowerCase()));
				// %d needs an integer, which the rounding above supplies.
				updateViews.setTextViewText(R.id.widgetRealFeelLabel, String.format("Real %d°",realTemp));
				updateViews.setTextViewText(R.id.widgetCurrentTemp, data.getCurrentTemp() + "°");
				// Takes high and low from the first forecast day; an empty forecast list throws
				// here, and the catch then leaves the widget unchanged.
				updateViews.setTextViewText(R.id.widgetTemps, String.format("%d°/%d°", data.getForecastDays().get(0).getHigh(),data.getForecastDays().get(0).getLow()));
				// The icon comes from the current condition code together with the icon set chosen
				// in preferences.
				updateViews.setImageViewUri(R.id.widgetImageCurrent, CommonUtilities.GetResourceURI(data.getCurrentCode(), selectedIconset,context));		
				updateViews.setTextViewText(R.id.widgetUpdateTimeLabel, time);

				// apply update to selected widgets
                appWidgetManager.updateAppWidget(thisWidget, updateViews);
				log.debug("widget refreshed");
			}
            else
			{
                // No instance is placed, so no view is built and nothing is sent.
                log.debug("no widgets");
			}
		}
        catch(Exception e)
        {
			// A failure before updateAppWidget means no update is sent, and the widget keeps
			// whatever it showed before.
			log.debug("Exception", e);
		}
    }
}
