/*
 * Sets up process-wide state at startup: it marks the app as in the foreground, stores one weather
 * forecast provider in CommonVariables, and registers with ProcessLifecycleOwner so the two
 * callbacks keep the foreground flag current as the app goes to and from the background.
 */
package main.java.com.iloiacono.what2wear;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class What2WearApplication extends MultiDexApplication implements LifecycleObserver {

    private static final Logger log = LoggerFactory.getLogger(What2WearApplication.class);

    public void onCreate() {

        // The flag is set before the observer is registered, so it already reads true before the
        // first ON_START arrives.
        CommonVariables.setAppInForeground(true);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Any stored selection other than OPEN_WEATHER_MAP gives a YAHOO_WEATHER provider.
        if (CommonUtilities.getSelectedProvider(this) == WeatherForecastProvider.Provider.OPEN_WEATHER_MAP)
            CommonVariables.setProvider(new WeatherForecastProvider(WeatherForecastProvider.Provider.OPEN_WEATHER_MAP, this));
        else CommonVariables.setProvider(new WeatherForecastProvider(WeatherForecastProvider.Provider.YAHOO_WEATHER, this));

        super.onCreate();
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP once after the last activity of the process stops, not
     * once for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        log.debug("App in background");
        CommonVariables.setAppInForeground(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        log.debug("App in foreground");
        CommonVariables.setAppInForeground(true);
    }
}
