package main.java.com.iloiacono.what2wear.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.Preferences;

import net.aksingh.owmjapis.CurrentWeather;
import net.aksingh.owmjapis.OpenWeatherMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the raw weather responses of the selected provider and keeps the update times of the
 * cached parts. Parsing is left to WeatherInfo; the OpenWeatherMap instance here only parses.
 */
public class WeatherForecastProvider {

    private static final Logger log = LoggerFactory.getLogger(WeatherForecastProvider.class);

    public enum Provider {
        YAHOO_WEATHER,
        OPEN_WEATHER_MAP
    }

    public enum DataType {
        CURRENT,
        DAILY,
        HOURLY,
        ALL
    }

    /**
     * Base URL setting of the OpenWeatherMap service, ending with "data/2.5/". Tests and local runs
     * point it at the stand-in server.
     */
    public static final String PREF_OWM_URL = "pref_owm_url";
    public static final String DEF_OWM_URL = "https://api.openweathermap.org/data/2.5/";

    private static final String OWM_API_KEY = "YOUR_OWM_API_KEY";
    /**
     * Days asked to the daily forecast. WeatherInfo keeps at most 5 upcoming days.
     */
    private static final int OWM_DAILY_COUNT = 7;
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final String UPDATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Provider provider;
    private final Context mContext;
    private final OpenWeatherMap openWeatherMap;

    public WeatherForecastProvider(Provider provider, Context context) {
        this.provider = provider;
        this.mContext = context;
        this.openWeatherMap = new OpenWeatherMap(OWM_API_KEY);
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Used only to parse raw responses; it never downloads.
     */
    public OpenWeatherMap getOpenWeatherMap() {
        return openWeatherMap;
    }

    /**
     * Returns the last update time of a part, DEF_UPDATE_TIME if none was stored. ALL shares the
     * CURRENT key.
     */
    public Date getUpdateTime(DataType dataType) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return CommonUtilities.getDateFromString(settings.getString(getUpdateTimeKey(dataType), Preferences.DEF_UPDATE_TIME), UPDATE_TIME_FORMAT);
    }

    public void setUpdateTime(Date date, DataType dataType) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SimpleDateFormat sdf = new SimpleDateFormat(UPDATE_TIME_FORMAT, Locale.US);
        settings.edit().putString(getUpdateTimeKey(dataType), sdf.format(date)).apply();
    }

    private static String getUpdateTimeKey(DataType dataType) {
        switch (dataType) {
            case DAILY:
                return Preferences.PREF_UPDATE_TIME_DAILY;
            case HOURLY:
                return Preferences.PREF_UPDATE_TIME_HOURLY;
            default:
                return Preferences.PREF_UPDATE_TIME;
        }
    }

    /**
     * Downloads the raw data of the requested part(s).
     *
     * @param location    city name ("Rome" or "Rome,it") or coordinates "lat,lon"
     * @param dataType    part to download; ALL downloads current, daily and hourly
     * @param forceUpdate kept for the callers; every call downloads
     * @return the downloaded parts (a failed part stays null), or null if the location is unknown
     */
    public ProviderData updateXmlData(String location, DataType dataType, Boolean forceUpdate) {

        log.debug("updateXmlData: " + location + ", " + dataType + ", " + forceUpdate);

        ProviderData data = new ProviderData();

        switch (provider) {
            case OPEN_WEATHER_MAP:
                break;
            default:
                // Yahoo weather is no longer served: nothing is downloaded
                log.info("provider " + provider + " not available");
                return data;
        }

        if (!CommonUtilities.isOnline(mContext)) {
            log.info("no connection available");
            return data;
        }

        final double[] coord = parseCoordinates(location);
        final String query;
        try {
            if (coord != null)
                query = "lat=" + BigDecimal.valueOf(coord[0]).toPlainString()
                        + "&lon=" + BigDecimal.valueOf(coord[1]).toPlainString();
            else
                query = "q=" + URLEncoder.encode(location, "UTF-8");
        } catch (IOException e) {
            log.debug("Exception", e);
            return data;
        }

        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_OWM_URL, DEF_OWM_URL);

        try {
            if (dataType == DataType.CURRENT || dataType == DataType.ALL) {
                String current = downloadPart(baseUrl + "weather?" + query + "&appid=" + OWM_API_KEY);
                if (current != null && saveLocation(location, coord != null, current))
                    data.setCurrentData(current);
            }
            if (dataType == DataType.DAILY || dataType == DataType.ALL)
                data.setDailyData(downloadPart(baseUrl + "forecast/daily?" + query + "&cnt=" + OWM_DAILY_COUNT + "&appid=" + OWM_API_KEY));
            if (dataType == DataType.HOURLY || dataType == DataType.ALL)
                data.setHourlyData(downloadPart(baseUrl + "forecast?" + query + "&appid=" + OWM_API_KEY));
        } catch (LocationNotFoundException e) {
            log.info("location not found: " + location);
            return null;
        }

        return data;
    }

    /**
     * Records the shown city and the searched location from a current-weather response.
     *
     * @return false if the response can't be parsed
     */
    private boolean saveLocation(String location, boolean isCoordinates, String current) {
        try {
            CurrentWeather currentWeather = openWeatherMap.currentWeatherFromRawResponse(current);
            String cityName = currentWeather.getCityName();
            // A spot far from any city may come without a name
            if (cityName == null || cityName.length() == 0)
                cityName = location;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putString(Preferences.PREF_DISPLAY_CITY, cityName);
            if (isCoordinates) {
                editor.putString(Preferences.PREF_SEARCH_CITY, cityName);
                editor.putString(Preferences.PREF_GPS_COORDINATES, location);
                editor.putString(Preferences.PREF_AUTO_CITY, cityName);
            } else
                editor.putString(Preferences.PREF_SEARCH_CITY, location);
            editor.apply();
            return true;
        } catch (Exception e) {
            log.debug("Exception", e);
            return false;
        }
    }

    /**
     * Downloads one part. A failure is logged and gives null.
     *
     * @throws LocationNotFoundException if the service doesn't know the location (HTTP 404)
     */
    private String downloadPart(String url) throws LocationNotFoundException {
        HttpURLConnection connection = null;
        try {
            log.debug("downloading " + url.replace(OWM_API_KEY, "***"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND)
                throw new LocationNotFoundException();
            if (code != HttpURLConnection.HTTP_OK) {
                log.info("download failed, HTTP " + code);
                return null;
            }
            return CommonUtilities.readStream(connection.getInputStream());
        } catch (LocationNotFoundException e) {
            throw e;
        } catch (Exception e) {
            log.debug("Exception", e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads "lat,lon" as LocationService writes it.
     *
     * @return {lat, lon}, or null if the location is a city name
     */
    private static double[] parseCoordinates(String location) {
        String[] parts = location.split(",");
        if (parts.length != 2)
            return null;
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The service answered 404: it has no such city.
     */
    private static class LocationNotFoundException extends Exception {
    }
}
