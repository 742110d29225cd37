package main.java.com.iloiacono.what2wear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.ProviderData;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launcher: loads the cached weather, so that every page has something to show before the
 * refresh, then opens the main screen and steps out of the back stack. Notifications and widget
 * taps come back through here too.
 */
public class SplashScreenActivity extends Activity {
    private static final Logger log = LoggerFactory.getLogger(SplashScreenActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderData cached = DownloadInfo.getProviderDataFromCache(WeatherForecastProvider.DataType.ALL);
        try {
            if (cached != null)
                WeatherInfo.getInstance(getApplicationContext()).updateInfo(cached);
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        startActivity(new Intent(this, What2WearActivity.class));
        finish();
    }
}
