/*
 * Turns raw weather payloads from either of two providers into display-ready values. These cover
 * current conditions in the user's chosen units, a feels-like temperature with its climate band, a
 * short forecast list, hourly and daily entries, and page links. getInstance lazily creates a
 * shared instance whose fields hold the results. updateInfo re-reads the unit, feel and gender
 * settings, follows the active provider's branch to fill the current fields, forecastDays and
 * derived values, and the getters return whatever the latest update left. For the XML provider,
 * condition codes come straight from the feed; OpenWeatherMap ids are first mapped by
 * owmWeatherCodeWrapping onto that same numeric scheme, so CheckRainProbability and the "ywid"
 * string lookups serve both. Hourly OpenWeatherMap entries are parsed on a background thread, so
 * hourlyInfo is filled independently of when updateInfo returns.
 */
package main.java.com.iloiacono.what2wear.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.Preferences;
import main.java.com.iloiacono.what2wear.custom.DayInfo;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.yahooWeather.data.Forecast;
import main.java.com.iloiacono.what2wear.yahooWeather.data.Rss;

import net.aksingh.owmjapis.CurrentWeather;
import net.aksingh.owmjapis.DailyForecast;
import net.aksingh.owmjapis.HourlyForecast;
import net.aksingh.owmjapis.OpenWeatherMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the latest parsed weather state as plain fields, written by updateInfo and, for
 * hourlyInfo, by the background task it starts.
 */
public class WeatherInfo {

    /**
     * Used at debug level by the hourly and daily parsers, which catch their exceptions instead of
     * throwing them.
     */
    private static final Logger log = LoggerFactory.getLogger(WeatherInfo.class);

    public enum Location {
        AUTOMATIC,
        MANUAL_1,
        MANUAL_2
    }

    public enum TempUnit {
        CELSIUS,
        FARHENHEIT
    }

    public enum SpeedUnit {
        KMH,
        MPH
    }

    public enum PersonalFeel {
        COLD,
        NORMAL,
        HOT
    }

    /**
     * Summary used for rain alerts: CheckRainProbability yields STORMING, RAINING or SNOWING for
     * precipitation codes, SUNNY for three clear codes, RAIN_PROBABILITY when a dry current code
     * meets a wet forecast, and OTHER otherwise.
     */
    public enum Condition {
        SUNNY,
        RAINING,
        STORMING,
        SNOWING,
        WINDY,
        RAIN_PROBABILITY,
        CLEAR,
        CLOUDY,
        OTHER
    }

    /**
     * Bands of the adjusted feels-like temperature in °C, listed coldest first, as returned by
     * getClimateInfo.
     */
    public enum Climate {
        HYPER_GLACIAL,
        GLACIAL,
        EXTREME_COLD,
        VERY_COLD,
        COLD,
        NOT_SO_COLD,
        CHILLY,
        COMFORTABLE,
        NOT_SO_HOT,
        HOT,
        VERY_HOT,
        TORRID,
        NONE
    }

    /**
     * Used for preference reads and string resource lookups; getInstance keeps the context passed
     * on its first call.
     */
    private Context mContext;
    /**
     * Set lazily by getInstance and never reset in this class.
     */
    private static WeatherInfo instance = null;

    /* General weather info */
    private ProviderData mProviderData;
    private String cityName;
    /**
     * Feels-like temperature in °C with one decimal, from wind chill, heat index or THI; it stays
     * in Celsius whatever unit is selected.
     */
    private Float realTemp;
    /**
     * Text band of realTemp from generateTHIDescription, with the gender and feel offsets applied.
     */
    private String realTempDesc;
    /**
     * For the XML provider these are parsed from 12-hour time strings; for OpenWeatherMap they
     * come from the library's sys section.
     */
    private Date sunrise;
    private Date sunset;

    /* Climate info */
    private Climate climateInfo;

    /**
     * Captured at each updateInfo; addHourlyInfo and addNextDaysInfo branch on it, so they need an
     * updateInfo first.
     */
    private WeatherForecastProvider.Provider provider;

    /* General weather settings */
    private SharedPreferences settings;
    /**
     * Set from CommonUtilities.isNight with the current time during an update; the getter does not
     * refresh it.
     */
    private Boolean isNight = false;
    /**
     * These defaults hold only until the first updateInfo replaces them from the stored settings.
     */
    private TempUnit tempUnit = TempUnit.CELSIUS;
    private SpeedUnit speedUnit = SpeedUnit.KMH;
    private PersonalFeel personalFeel = PersonalFeel.NORMAL;
    private DatabaseManager.Gender gender = DatabaseManager.Gender.MAN;

    /* Current weather info */
    private Integer currentCode;
    /**
     * Current temperature in the selected unit, for display; currentTempC keeps the Celsius value
     * that every feels-like formula and threshold uses.
     */
    private Integer currentTemp;
    private Integer currentTempC;
    private Integer currentHumidity;
    /**
     * Wind speed in m/s, the unit the feels-like thresholds and the wind chill formula expect.
     */
    private Float windSpeedMps;
    /**
     * Wind in km/h whatever the setting; currentWindSpeed is the same value in the selected unit.
     */
    private Float currentWindSpeedKmh;
    private Float currentWindSpeed;
    private String currentText;

    /* Forecast weather info */
    private List<DayInfo> forecastDays;
    private String searchCity;
    private String displayName;
    /**
     * Up to eight hourly OpenWeatherMap entries, written by addHourlyInfo on a background thread;
     * null for the XML provider or after a parse error.
     */
    private ArrayList<ForecastInfo> hourlyInfo;
    /**
     * Daily rows for the list screen; forecastDays holds the shorter per-day summary whose first
     * entry supplies the forecast code.
     */
    private ArrayList<ForecastInfo> nextDaysInfo;
    /**
     * All three links are set by both providers, by the XML provider from the first eight
     * characters of the item guid and by OpenWeatherMap from the city code.
     */
    private String webLink;
    /**
     * Set by updateInfo from the current code and the first forecast day's code.
     */
    private Condition weatherCondition;
    /**
     * Scratch value rebuilt on every getWeatherNotificationDesc call.
     */
    private String weatherNotificationDesc;
    private String hourlyWebLink;
    private String nextDaysWebLink;

    /**
     * Only obtains the default shared preferences; their values are read on each updateInfo, not
     * here. ProviderData starts empty, and only the OpenWeatherMap branch copies payloads into it.
     */
    public WeatherInfo(Context context) {
        this.mContext = context;
        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        mProviderData = new ProviderData();
    }

    public ProviderData getProviderData() {
        return mProviderData;
    }

    public String getCityName() {
        return cityName;
    }

    public Float getRealTemp() {
        return realTemp;
    }

    public String getRealTempDesc() {
        return realTempDesc;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object and
     * ignore their context argument.
     */
    public static WeatherInfo getInstance(Context context) {
        if (instance == null)
            instance = new WeatherInfo(context);
        return instance;
    }

    /**
     * Updates weather info
     *
     * @throws Exception
     */
    public void updateInfo(final ProviderData providerData) throws Exception {

        /* Initialize general weather settings */
        this.tempUnit = CommonUtilities.getSelectedTempUnit(mContext);
        this.speedUnit = CommonUtilities.getSelectedSpeedUnit(mContext);
        this.personalFeel = CommonUtilities.getSelectedPersonalFeel(mContext);
        this.gender = CommonUtilities.getSelectedGender(mContext);
        // The provider choice comes from the CommonVariables holder, not from providerData, so the
        // payload passed in has to match the active provider.
        this.provider = CommonVariables.getProvider().getProvider();
        // Settings are re-read on every update, so unit, feel and gender changes show up on the
        // next call. displayName and cityName both come from PREF_DISPLAY_CITY.
        this.displayName = settings.getString(Preferences.PREF_DISPLAY_CITY, "");
        this.searchCity = settings.getString(Preferences.PREF_SEARCH_CITY, "");
        this.cityName = settings.getString(Preferences.PREF_DISPLAY_CITY, "");

        // Each branch fills the current fields and derived values; any provider outside the two
        // cases leaves every field as it was.
        switch (provider) {
            case YAHOO_WEATHER:

                // Simple XML reads the feed in non-strict mode, so elements the Rss classes do not
                // map are ignored; a malformed feed throws out of updateInfo.
                final Serializer serializer = new Persister();
                final Rss rss = serializer.read(Rss.class, new StringReader(providerData.getCurrentData()), false);

                /* Retrieve condition */
                this.currentCode = rss.getChannel().getItem().getCondition().getCode();
                // The feed temperature is treated as Celsius here, and the Fahrenheit display
                // value is derived from it.
                this.currentTempC = rss.getChannel().getItem().getCondition().getTemp();

                if (tempUnit == TempUnit.CELSIUS) {
                    this.currentTemp = currentTempC;
                } else {
                    this.currentTemp = CommonUtilities.convertCelsiusToFarhenheit(currentTempC);
                }

                /* Retrieve atmosphere */
                this.currentHumidity = rss.getChannel().getAtmosphere().getHumidity();

                /* Retrieve wind */
                final String windSpeed = rss.getChannel().getWind().getSpeed();
                // An empty speed string becomes 0.0; any other value must parse as a double or
                // updateInfo throws. The value is treated as km/h and rounded half-down to one
                // decimal, so "12.25" gives 12.2.
                this.currentWindSpeedKmh = CommonUtilities.round((windSpeed.compareTo("") == 0) ? 0.0
                        : Double.parseDouble(windSpeed), 1, BigDecimal.ROUND_HALF_DOWN);

                if (speedUnit == SpeedUnit.KMH) {
                    this.currentWindSpeed = currentWindSpeedKmh;
                } else {
                    this.currentWindSpeed = CommonUtilities.convertKmhToMph(currentWindSpeedKmh);
                }

                /* Retrieve astronomy */

                final String sunriseStr = rss.getChannel().astronomy.getSunrise();
                this.sunrise = CommonUtilities.getDateFromString(sunriseStr, "hh:mm a");

                final String sunsetStr = rss.getChannel().astronomy.getSunset();
                this.sunset = CommonUtilities.getDateFromString(sunsetStr, "hh:mm a");

                /* Assign night state */
                this.isNight = CommonUtilities.isNight(new Date(), this.sunrise, this.sunset);

                /* Get text description */
                int id = mContext.getResources().getIdentifier("ywid" + currentCode, "string", mContext.getPackageName());
                // A code with no "ywid" string resource makes getIdentifier return 0, and
                // getString then throws, aborting the update.
                this.currentText = mContext.getString(id);

                /* Add next days info */
                this.forecastDays = new ArrayList<DayInfo>();

                // Builds one DayInfo per feed forecast, in feed order; forecastDays.get(0) later
                // supplies the forecast code, so an empty forecast list makes updateInfo throw.
                for (Forecast forecast : rss.getChannel().getItem().getForecasts()) {

                    DayInfo mDayInfo = new DayInfo();
                    mDayInfo.setCode(forecast.getCode());
                    mDayInfo.setDate(forecast.getDate());

                    // Parsing uses Locale.US so English month abbreviations parse on any device;
                    // the weekday is then written in the device locale through the "EEE" pattern.
                    Date date = new SimpleDateFormat("d MMM yyyy", Locale.US).parse(forecast.getDate());
                    final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    sdf.applyPattern("EEE");
                    String dayOfTheWeek = sdf.format(date);
                    mDayInfo.setDay(dayOfTheWeek);

                    // High and low arrive in Celsius and are each converted when Fahrenheit is
                    // selected.
                    if (tempUnit == TempUnit.CELSIUS) {
                        mDayInfo.setHigh(forecast.getHigh());
                    } else {
                        mDayInfo.setHigh(CommonUtilities.convertCelsiusToFarhenheit(forecast.getHigh()));
                    }

                    if (tempUnit == TempUnit.CELSIUS) {
                        mDayInfo.setLow(forecast.getLow());
                    } else {
                        mDayInfo.setLow(CommonUtilities.convertCelsiusToFarhenheit(forecast.getLow()));
                    }

                    // Same resource lookup as the current text, so an unknown forecast code also
                    // throws.
                    int forecastId = mContext.getResources().getIdentifier("ywid" + forecast.getCode(), "string", mContext.getPackageName());
                    mDayInfo.setText(mContext.getString(forecastId));

                    forecastDays.add(mDayInfo);
                }

                // substring(0, 8) throws if the guid is shorter than eight characters, and that
                // exception leaves updateInfo.
                String urlCode = rss.getChannel().getItem().getGuid().substring(0, 8);
                this.webLink = "http://m.weather.com/weather/today/" + urlCode;
                this.nextDaysWebLink = "http://m.weather.com/weather/tenday/" + urlCode;
                this.hourlyWebLink = "http://m.weather.com/weather/hourbyhour/graph/" + urlCode;

                /* Calc real temp */
                this.windSpeedMps = CommonUtilities.convertKmhToMps(currentWindSpeedKmh);

                // Picks the feel-like formula. Wind chill applies below 11 °C with wind from 2 to
                // 24 m/s. Heat index, whose regression holds from about 27 °C (80 °F), applies
                // from 27 to 60 °C with humidity from 5 to 100 %. Everything else, including cold
                // still air and mild days, uses THI. Wind speed must be in m/s here, so the km/h
                // value was converted first.
                if (currentTempC < 11 && (windSpeedMps >= 2.0 && windSpeedMps <= 24)) {
                    // Example: 0 °C at 4 m/s gives 33 + (0.474 + 0.908 − 0.1816) × (−33) ≈ −6.61,
                    // rounded up to −6.6.
                    this.realTemp = calculateWCI((float) currentTempC, windSpeedMps);
                } else if (currentTempC >= 27 && currentTempC <= 60 && currentHumidity >= 5 && currentHumidity <= 100) {
                    // Example: 30 °C at 60 % humidity meets both ranges and uses heat index; 9 °C
                    // with 1 m/s wind misses both and falls through to THI.
                    this.realTemp = calculateHI((float) currentTempC, (float) currentHumidity);
                } else {
                    this.realTemp = calculateTHI((float) currentTempC, (float) currentHumidity);
                }

                /* Attach description to real temp */
                this.realTempDesc = generateTHIDescription(realTemp);

                /* Retrieve forecast code */
                final Integer forecastCode = forecastDays.get(0).getCode();
                // A dry current code with a wet first forecast day yields RAIN_PROBABILITY.
                this.weatherCondition = CheckRainProbability(currentCode, forecastCode);

                // Passes the unadjusted realTemp; getClimateInfo applies the gender and feel
                // offsets itself.
                this.climateInfo = getClimateInfo(realTemp, gender, personalFeel);

                break;

            // Each of the three payloads is optional and handled on its own; a null part leaves
            // the matching fields and stored payload from the previous update.
            case OPEN_WEATHER_MAP:

                if (providerData.getCurrentData() != null) {
                    // Copies the payload into this instance's own ProviderData, which
                    // getProviderData exposes.
                    this.mProviderData.setCurrentData(providerData.getCurrentData());

                    /* Parse current conditions */
                    CurrentWeather currentWeather = CommonVariables.getProvider().getOpenWeatherMap().currentWeatherFromRawResponse(providerData.getCurrentData());

                    /* Retrieve condition */
                    this.currentCode = owmWeatherCodeWrapping(currentWeather.getWeatherInstance(0).getWeatherCode(), currentWeather.getWeatherInstance(0).getWeatherIconName());

                    // The library reports Kelvin; the value is converted to Celsius and rounded to
                    // a whole number, since currentTempC is an Integer.
                    this.currentTempC = CommonUtilities.round(CommonUtilities.convertKelvinToCelsius(currentWeather.getMainInstance().getTemperature()));

                    if (tempUnit == TempUnit.CELSIUS) {
                        this.currentTemp = currentTempC;
                    } else {
                        this.currentTemp = CommonUtilities.convertCelsiusToFarhenheit(currentTempC);
                    }

                    // The cast truncates humidity to a whole percent.
                    this.currentHumidity = (int) currentWeather.getMainInstance().getHumidity();
                    // The m/s speed is rounded half-down to one decimal for the feels-like checks,
                    // while km/h comes from the unrounded speed, so the two can differ slightly.
                    this.windSpeedMps = CommonUtilities.round(currentWeather.getWindInstance().getWindSpeed(), 1, BigDecimal.ROUND_HALF_DOWN);
                    this.currentWindSpeedKmh = CommonUtilities.convertMpsToKmh(currentWeather.getWindInstance().getWindSpeed());

                    if (speedUnit == SpeedUnit.KMH) {
                        this.currentWindSpeed = currentWindSpeedKmh;
                    } else {
                        this.currentWindSpeed = CommonUtilities.convertKmhToMph(currentWindSpeedKmh);
                    }

                    // Here sunrise and sunset are full timestamps from the library, passed to
                    // isNight with the current time.
                    this.sunrise = currentWeather.getSysInstance().getSunriseTime();
                    this.sunset = currentWeather.getSysInstance().getSunsetTime();
                    this.isNight = CommonUtilities.isNight(new Date(), this.sunrise, this.sunset);
                    // Capitalizes the first letter of the library's description; an empty
                    // description makes setCharAt throw and aborts the update.
                    StringBuilder sb = new StringBuilder(currentWeather.getWeatherInstance(0).getWeatherDescription());
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    this.currentText = sb.toString();

                    /* Retrieve City code */
                    final long cityCode = currentWeather.getCityCode();
                    this.webLink = "http://openweathermap.org/city/" + cityCode;
                    this.nextDaysWebLink = "http://openweathermap.org/city/" + cityCode + "#daily_chart";
                    this.hourlyWebLink = "http://openweathermap.org/city/" + cityCode + "#hourly_list";

                    /* Calc real temp */
                    if (currentTempC < 11 && (windSpeedMps >= 2.0 && windSpeedMps <= 24)) {
                        // Same selection and thresholds as the XML branch, applied to the rounded
                        // Celsius temperature and the rounded m/s wind.
                        this.realTemp = calculateWCI((float) currentTempC, windSpeedMps);
                    } else if (currentTempC >= 27 && currentTempC <= 60 && currentHumidity >= 5 && currentHumidity <= 100) {
                        this.realTemp = calculateHI((float) currentTempC, (float) currentHumidity);
                    } else {
                        this.realTemp = calculateTHI((float) currentTempC, (float) currentHumidity);
                    }

                    /* Attach description to real temp */
                    this.realTempDesc = generateTHIDescription(realTemp);

                    this.climateInfo = getClimateInfo(realTemp, gender, personalFeel);
                }

                // Rebuilds forecastDays and nextDaysInfo; addNextDaysInfo catches its own errors,
                // so forecastDays may be empty or partial afterwards.
                if (providerData.getDailyData() != null) {
                    this.mProviderData.setDailyData(providerData.getDailyData());

                /* Parse next days info */
                    addNextDaysInfo(providerData.getDailyData());

                /* Retrieve forecast code */
                    final Integer forecastCode2 = forecastDays != null && forecastDays.size() > 0 && forecastDays.get(0) != null ? forecastDays.get(0).getCode() : null;

                    // With no forecast day the code is null, and CheckRainProbability judges the
                    // current code alone.
                    this.weatherCondition = CheckRainProbability(currentCode, forecastCode2);
                }

                if (providerData.getHourlyData() != null) {
                    this.mProviderData.setHourlyData(providerData.getHourlyData());

                    // Hourly parsing runs off the calling thread and may finish after updateInfo
                    // returns; any exception is logged here, and addHourlyInfo already sets
                    // hourlyInfo to null on its own errors.
                    CommonUtilities.performOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                        /* Parse hourly info */
                                addHourlyInfo(providerData.getHourlyData());
                            } catch (Exception e) {
                                log.debug("Exception", e);
                            }
                        }
                    });
                }

                break;

            default:
                /* Do nothing */
                break;

        }
    }

    public Climate getClimate() {
        return climateInfo;
    }

    public Condition getWeatherCondition() {
        return weatherCondition;
    }

    public List<DayInfo> getForecastDays() {
        return forecastDays;
    }

    public ArrayList<ForecastInfo> getHourlyInfo() {
        return hourlyInfo;
    }

    public ArrayList<ForecastInfo> getNextDaysInfo() {
        return nextDaysInfo;
    }

    public String getWebLink() {
        return webLink;
    }

    public Boolean getIsNight() {
        return isNight;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSearchCity() {
        return searchCity;
    }

    public Integer getCurrentTemp() {
        return currentTemp;
    }

    public Integer getCurrentHumidity() {
        return currentHumidity;
    }

    public Float getCurrentWindSpeedKmh() {
        return currentWindSpeedKmh;
    }

    public Float getCurrentWindSpeed() {
        return currentWindSpeed;
    }

    public String getCurrentText() {
        return currentText;
    }

    public Integer getCurrentCode() {
        return currentCode;
    }

    public String getHourlyWebLink() {
        return hourlyWebLink;
    }

    public String getNextDaysWebLink() {
        return nextDaysWebLink;
    }

    /**
     * Calculate temperature-humidity index
     * Air temperature (C) – (0.55 – 0.0055 * relative humidity) * (air temperature (C) – 14.5)
     *
     * @param temp
     * @param humidity
     * @return temperature-humidity index
     */
    private Float calculateTHI(final Float temp, final Float humidity) {
        // Example: 20 °C at 50 % humidity gives 20 − 0.275 × 5.5 = 18.4875, rounded up at one
        // decimal to 18.5. At 14.5 °C the correction term is zero, so THI equals the air
        // temperature.
        return CommonUtilities.round((float) (temp - (0.55 - 0.0055 * humidity) * (temp.floatValue() - 14.5)), 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Generate THI description on base of current THI and current Gender
     *
     * @param temp
     * @return
     */
    public String generateTHIDescription(Float temp) {

        // temp is a local boxed value, so these offsets leave the caller's value unchanged. A
        // WOMAN profile counts one degree colder and COLD or HOT feel shifts one degree either
        // way, so the two can add up to −2.
        switch (gender) {
            case WOMAN:
                temp -= 1;
                break;
            default:
                break;
        }

        switch (personalFeel) {
            case COLD:
                temp -= 1;
                break;
            case HOT:
                temp += 1;
                break;
            default:
                break;
        }

        // Bands match getClimateInfo, each with an inclusive upper bound: an adjusted 13.0 gives
        // climate5 and 13.1 gives climate6. Example: realTemp 14.0 with WOMAN and COLD becomes
        // 12.0 and gets climate5.
        if (temp <= -40.0)
            return mContext.getString(R.string.climate1);
        else if (-40.0 < temp && temp <= -20.0)
            return mContext.getString(R.string.climate2);
        else if (-20.0 < temp && temp <= -10.0)
            return mContext.getString(R.string.climate3);
        else if (-10 < temp && temp <= -1.8)
            return mContext.getString(R.string.climate4);
        else if (-1.8 < temp && temp <= 13.0)
            return mContext.getString(R.string.climate5);
        else if (13 < temp && temp <= 15.0)
            return mContext.getString(R.string.climate6);
        else if (15 < temp && temp <= 20.0)
            return mContext.getString(R.string.climate7);
        else if (20 < temp && temp <= 26.5)
            return mContext.getString(R.string.climate8);
        else if (26.5 < temp && temp <= 30.0)
            return mContext.getString(R.string.climate9);
        else if (temp > 30.0)
            return mContext.getString(R.string.climate10);

        // Reached only when no comparison holds, as with NaN.
        return "N/A";

    }

    /**
     * Calculate wind chill index
     * 33 + (0.474 + 0.454 * sqrt(wind speed) - 0.0454 * wind speed) * (air temperature (C) - 33)
     *
     * @param temp
     * @param windSpeed
     * @return wind chill index
     */
    private Float calculateWCI(final Float temp, final Float windSpeed) {
        // For the callers' range, below 11 °C with wind from 2 to 24 m/s, the bracket stays above
        // 1 and temp − 33 is negative, so the result always lies below the air temperature.
        return CommonUtilities.round(33.0 + (0.474 + 0.454 * Math.sqrt(windSpeed) - 0.0454 * windSpeed) * (temp - 33), 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Generate WCI description on base of current WCI
     *
     * @return
     */
    private String generateWCIDescription() {

        Float outTemp = realTemp;

        switch (personalFeel) {
            case COLD:
                outTemp -= 1;
                break;
            case HOT:
                outTemp += 1;
                break;
            default:
                break;
        }

        if (outTemp != null) {
            if (outTemp > 10) {
                return mContext.getString(R.string.climateWind1);
            } else if (10 >= outTemp && outTemp > -1) {
                return mContext.getString(R.string.climateWind2);
            } else if (-1 >= outTemp && outTemp > -10) {
                return mContext.getString(R.string.climateWind3);
            } else if (-10 >= outTemp && outTemp > -18) {
                return mContext.getString(R.string.climateWind4);
            } else if (-18 >= outTemp && outTemp > -29) {
                return mContext.getString(R.string.climateWind5);
            } else if (-29 >= outTemp && outTemp > -50) {
                return mContext.getString(R.string.climateWind6);
            } else if (outTemp <= -50) {
                return mContext.getString(R.string.climateWind7);
            }
        }

        return "N/A";

    }

    /**
     * Calculate heat index
     * -42.379 + 2.04901523 * T + 10.14333127 * humidity - 0.22475541 * T * humidity - 6.83783 * 10(-3) * T^2 - 5.481717 * 10(-2) * humidity^2 + 1.22874 * 10(-3) * T^2 * humidity + 8.5282 * 10(-4) * T * humidity^2 - 1.99 * 10(-6) * T^2 * humidity^2
     *
     * @param temp
     * @param humidity
     * @return heat index
     */
    private Float calculateHI(final Float temp, final Float humidity) {
        // The regression works in Fahrenheit, so the input is converted first and the result
        // converted back with (F − 32) × 5/9.
        Float T = CommonUtilities.convertCelsiusToFarhenheit(temp);
        Float T2 = T * T;
        // Humidity is truncated to an integer before use, so 60.9 % counts as 60.
        Integer R = humidity.intValue();
        Integer R2 = R * R;
        // Example: T = 86 and R = 60 give about 91.10 °F, and (91.10 − 32) × 5/9 ≈ 32.83, rounded
        // up at one decimal to 32.9.
        return CommonUtilities.round((-42.379 + 2.04901523 * T + 10.14333127 * R - 0.22475541 * T * R - 6.83783e-3 * T2 - 5.481717e-2 * R2 + 1.22874e-3 * T2 * R + 8.5282e-4 * T * R2 - 1.99e-6 * T2 * R2 - 32) * (5.0 / 9.0), 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Get Climate info
     *
     * @param temp
     * @return
     */
    public static Climate getClimateInfo(Float temp, DatabaseManager.Gender gender, PersonalFeel personalFeel) {

        // temp is a local boxed value; the offsets mirror generateTHIDescription, so the enum band
        // and the text band agree for the same input.
        switch (gender) {
            case WOMAN:
                temp -= 1;
                break;
            default:
                break;
        }

        switch (personalFeel) {
            case COLD:
                temp -= 1;
                break;
            case HOT:
                temp += 1;
                break;
            default:
                break;
        }

        // Upper bounds are inclusive: an adjusted 26.5 is HOT, 26.6 is VERY_HOT, and 30.0 is still
        // VERY_HOT.
        if (temp <= -40.0)
            return Climate.HYPER_GLACIAL;
        else if (-40.0 < temp && temp <= -20.0)
            return Climate.GLACIAL;
        else if (-20.0 < temp && temp <= -10.0)
            return Climate.EXTREME_COLD;
        else if (-10 < temp && temp <= -1.8)
            return Climate.VERY_COLD;
        else if (-1.8 < temp && temp <= 13.0)
            return Climate.COLD;
        else if (13 < temp && temp <= 15.0)
            return Climate.CHILLY;
        else if (15 < temp && temp <= 20.0)
            return Climate.COMFORTABLE;
        else if (20 < temp && temp <= 26.5)
            return Climate.HOT;
        else if (26.5 < temp && temp <= 30.0)
            return Climate.VERY_HOT;
        else if (temp > 30.0)
            return Climate.TORRID;

        // Only reached when no comparison holds, such as for NaN, so callers can receive null.
        return null;

    }

    /**
     * Builds notification text from the current description, adding one hourly forecast message
     * when the next hours switch between wet and dry. It scans at most the first seven hourly
     * entries; if the current code is not stormy, rainy or snowy it reports the first wet hour,
     * otherwise the first SUNNY or OTHER hour. Any exception, such as hourlyInfo still being null,
     * is caught, and the plain current text is returned.
     */
    public String getWeatherNotificationDesc() {

        weatherNotificationDesc = getCurrentText();

        try {

            // A null forecast keeps RAIN_PROBABILITY out of the result, so only the current code's
            // own class is tested.
            Condition weatherConditionCheck = CheckRainProbability(getCurrentCode(), null);

            // Caps the scan at seven entries, or fewer for a shorter list; an empty list skips
            // both loops.
            int c = 7;

            if (getHourlyInfo().size() <= 7) {
                c = getHourlyInfo().size();
            }

            if (weatherConditionCheck != Condition.RAINING && weatherConditionCheck != Condition.SNOWING && weatherConditionCheck != Condition.STORMING) {
                for (int i = 0; i < c; i++) {
                    ForecastInfo tmpForecast = getHourlyInfo().get(i);
                    Condition tmpWeatherCondition = CheckRainProbability(tmpForecast.getCode(), null);
                    if (tmpWeatherCondition == Condition.RAINING || tmpWeatherCondition == Condition.SNOWING || tmpWeatherCondition == Condition.STORMING) {
                        // forecast_msg is a format string filled with the hour's text and its
                        // "HH:mm" time; the break keeps only the first matching hour.
                        weatherNotificationDesc = getCurrentText() + " - " + String.format(mContext.getString(R.string.forecast_msg), tmpForecast.getText(), tmpForecast.getTime());
                        break;
                    }
                }
            } else {
                for (int i = 0; i < c; i++) {
                    ForecastInfo tmpForecast = getHourlyInfo().get(i);
                    Condition tmpWeatherCondition = CheckRainProbability(tmpForecast.getCode(), null);
                    // With a null forecast, SUNNY and OTHER are the only dry results, so these are
                    // the hours that count as an improvement.
                    if (tmpWeatherCondition == Condition.SUNNY || tmpWeatherCondition == Condition.OTHER) {
                        weatherNotificationDesc = getCurrentText() + " - " + String.format(mContext.getString(R.string.forecast_msg), tmpForecast.getText(), tmpForecast.getTime());
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // The value set before the failure, normally the plain current text, is what gets
            // returned.
            e.printStackTrace();
        }

        return weatherNotificationDesc;
    }

    /**
     * Checks weather condition
     *
     * @return weather condition
     */
    public static Condition CheckRainProbability(final Integer currentCode, final Integer forecastCode) {

        // OTHER is the result for a null code and for codes in none of the lists, such as 3200
        // from owmWeatherCodeWrapping.
        Condition condition = Condition.OTHER;

        if (currentCode != null) {
            /* Storm and precipitation codes are returned without looking at the forecast */
            switch (currentCode) {
                case 0:
                case 1:
                case 2:
                case 23:
                    return Condition.STORMING;
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 35:
                case 37:
                case 38:
                case 39:
                case 40:
                case 45:
                case 47:
                    return Condition.RAINING;
                case 5:
                case 6:
                case 7:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 41:
                case 42:
                case 43:
                case 46:
                    return Condition.SNOWING;
                // Only these three codes count as SUNNY, and the forecast check below can still
                // override them.
                case 32:
                case 34:
                case 36:
                    condition = Condition.SUNNY;
                    break;
                default:
                    break;
            }

            // The forecast code is classed by a recursive call with no forecast, which ends after
            // one level; a wet forecast turns SUNNY or OTHER into RAIN_PROBABILITY. Example:
            // current 32 with forecast 11 gives RAIN_PROBABILITY.
            if (forecastCode != null) {
                switch (CheckRainProbability(forecastCode, null)) {
                    case RAINING:
                    case SNOWING:
                    case STORMING:
                        condition = Condition.RAIN_PROBABILITY;
                        break;
                    default:
                        break;
                }
            }

        }

        return condition;
    }


    /**
     * Add hourly info
     *
     * @param strData hourly data
     */
    public void addHourlyInfo(final String strData) {

        // Every failure, a malformed payload or a null provider included, ends in the catch, which
        // sets hourlyInfo to null.
        try {

            switch (provider) {
                case YAHOO_WEATHER:

                    // The XML provider has no hourly data, so the list is cleared.
                    this.hourlyInfo = null;

                    break;
                case OPEN_WEATHER_MAP:

                    this.hourlyInfo = new ArrayList<ForecastInfo>();

                    // This instance is used here only to parse the raw response.
                    final OpenWeatherMap openWeatherMap = new OpenWeatherMap("");

                    /* Parse hourly forecast */
                    final HourlyForecast hourForecast = openWeatherMap.hourlyForecastFromRawResponse(strData);

                    // This local shadows the field and reads the unit setting afresh.
                    final TempUnit tempUnit = CommonUtilities.getSelectedTempUnit(mContext);

                    // Keeps at most the first eight hourly entries.
                    int c = 8;

                    if (hourForecast.getForecastCount() <= 8) {
                        c = hourForecast.getForecastCount();
                    }

                    for (int i = 0; i < c; i++) {

                    /* Base info */
                        final HourlyForecast.Forecast tmpForecast = hourForecast.getForecastInstance(i);
                        final Date time = tmpForecast.getDateTime();
                        // The Kelvin value is converted to Celsius; unlike updateInfo, temperature
                        // and wind are used unrounded when choosing a formula.
                        final Float temp = CommonUtilities.convertKelvinToCelsius(tmpForecast.getMainInstance().getTemperature());
                        final Float windSpeed = tmpForecast.getWindInstance().getWindSpeed();
                        final Float humidity = tmpForecast.getMainInstance().getHumidity();
                        final Float rTemp;

                        // Same thresholds as updateInfo, with wind treated as m/s as in the
                        // current-weather branch.
                        if (temp < 11 && (windSpeed >= 2.0 && windSpeed <= 24)) {
                            rTemp = calculateWCI(temp, windSpeed);
                        } else if (temp >= 27 && temp <= 60 && humidity >= 5 && humidity <= 100) {
                            rTemp = calculateHI(temp, humidity);
                        } else {
                            rTemp = calculateTHI(temp, humidity);
                        }

                        final String value;

                        if (tempUnit == TempUnit.CELSIUS) {
                            // Each row shows the feels-like value rather than the air temperature;
                            // for Fahrenheit it is converted before rounding.
                            value = CommonUtilities.round(rTemp) + "°C";
                        } else {
                            value = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(rTemp)) + "°F";
                        }

                        // The precipitation field carries humidity as a truncated whole percent,
                        // so 67.8 gives "67%".
                        final String precip = "" + humidity.intValue() + "%";
                        final Integer code = owmWeatherCodeWrapping(tmpForecast.getWeatherInstance(0).getWeatherCode(), tmpForecast.getWeatherInstance(0).getWeatherIconName());
                        StringBuilder sb = new StringBuilder(tmpForecast.getWeatherInstance(0).getWeatherDescription());
                        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                        final String text = sb.toString();

                    /* Parse hourly info */
                        ForecastInfo mForecastInfo = new ForecastInfo();
                        // getWeatherNotificationDesc inserts this time string into its message.
                        mForecastInfo.setTime(CommonUtilities.formatDate(time, "HH:mm"));
                        mForecastInfo.setTemp(value);
                        mForecastInfo.setPrecipitation(precip);
                        mForecastInfo.setCode(code);
                        mForecastInfo.setText(text);

                        this.hourlyInfo.add(mForecastInfo);

                    }

                    break;

                default:
                    /* Do nothing */
                    break;

            }

        } catch (Exception e) {
            hourlyInfo = null;
            log.debug("Exception", e);
        }

    }

    /**
     * Add next days info
     *
     * @param strData next days data
     */
    public void addNextDaysInfo(final String strData) {

        try {

            // Taken once, so every entry is compared against the same moment.
            final Date now = new Date();

            switch (provider) {
                case YAHOO_WEATHER:

                    // Rebuilt from forecastDays, which updateInfo's XML branch has to have filled
                    // first; strData is not read in this branch.
                    this.nextDaysInfo = new ArrayList<ForecastInfo>();

                    for (DayInfo dayInfo : this.forecastDays) {

                    /* Parse next days info */
                        final Date date = CommonUtilities.getDateFromString(dayInfo.getDate(), "dd MMM yyyy");

                        final String temp;
                        if (tempUnit == TempUnit.CELSIUS) {
                            temp = dayInfo.getHigh() + "°C / " + dayInfo.getLow() + "°C";
                        } else {
                            temp = dayInfo.getHigh() + "°F / " + dayInfo.getLow() + "°F";
                        }

                        // The feed gives no per-day precipitation, so the localized "na" string is
                        // shown instead.
                        final String precip = mContext.getString(R.string.na);
                        final Integer code = dayInfo.getCode();

                        // An unknown code has no ywid resource, so getString throws and the catch
                        // sets nextDaysInfo to null.
                        final int id = mContext.getResources().getIdentifier("ywid" + code, "string", mContext.getPackageName());
                        final String text = mContext.getString(id);

                        ForecastInfo mForecastInfo = new ForecastInfo();
                        mForecastInfo.setTime(CommonUtilities.formatDate(date, "EEE d MMM"));
                        mForecastInfo.setTemp(temp);
                        mForecastInfo.setPrecipitation(precip);
                        mForecastInfo.setCode(code);
                        mForecastInfo.setText(text);
                        this.nextDaysInfo.add(mForecastInfo);


                    }

                    break;
                case OPEN_WEATHER_MAP:

                    this.nextDaysInfo = new ArrayList<ForecastInfo>();

                    final OpenWeatherMap openWeatherMap = new OpenWeatherMap("");

                    final DailyForecast dailyForecast = openWeatherMap.dailyForecastFromRawResponse(strData);

                    final TempUnit tempUnit = CommonUtilities.getSelectedTempUnit(mContext);

                    // forecastDays is rebuilt here from the daily payload, and updateInfo reads
                    // its first entry right after this call.
                    this.forecastDays = new ArrayList<DayInfo>();

                    for (int i = 0; i < dailyForecast.getForecastCount(); i++) {

                    /* Base info */
                        final DailyForecast.Forecast tmpForecast = dailyForecast.getForecastInstance(i);

                        final Date dateTime = tmpForecast.getDateTime();

                        final Float minTemp = CommonUtilities.convertKelvinToCelsius(tmpForecast.getTemperatureInstance().getMinimumTemperature());

                        final Float maxTemp = CommonUtilities.convertKelvinToCelsius(tmpForecast.getTemperatureInstance().getMaximumTemperature());

                        final String temp;
                        if (tempUnit == TempUnit.CELSIUS) {
                            temp = CommonUtilities.round(maxTemp) + "°C" + " / " + CommonUtilities.round(minTemp) + "°C";
                        } else {
                            temp = CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(maxTemp)) + "°F" + " / " + CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(minTemp)) + "°F";
                        }

                        final float rainSnow;

                        // Snow takes precedence when positive; otherwise rain is used, and a NaN
                        // value is handled below.
                        if (tmpForecast.getSnow() > 0) {
                            rainSnow = tmpForecast.getSnow();
                        } else {
                            rainSnow = tmpForecast.getRain();
                        }

                        // NaN becomes 0, and the ternary promotes that 0 to float, so the text
                        // reads "0.0mm"; a value of 2.5 reads "2.5mm".
                        final String precip = "" + (Float.isNaN(rainSnow) ? 0 : rainSnow) + "mm";

                        final Integer code = owmWeatherCodeWrapping(tmpForecast.getWeatherInstance(0).getWeatherCode(), tmpForecast.getWeatherInstance(0).getWeatherIconName());
                        StringBuilder sb = new StringBuilder(tmpForecast.getWeatherInstance(0).getWeatherDescription());
                        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                        final String text = sb.toString();

                    /* Parse next days info */
                        ForecastInfo mForecastInfo = new ForecastInfo();
                        mForecastInfo.setTime(CommonUtilities.formatDate(dateTime, "EEE d MMM"));
                        mForecastInfo.setTemp(temp);
                        mForecastInfo.setPrecipitation(precip);
                        mForecastInfo.setCode(code);
                        mForecastInfo.setText(text);

                        // The size check counts only days already kept, so up to five current or
                        // future days are stored even when past days are skipped.
                        if (this.forecastDays.size() < 5) {
                            DayInfo mDayInfo = new DayInfo();
                            mDayInfo.setCode(code);
                            mDayInfo.setDay(CommonUtilities.formatDate(dateTime, "EEE"));
                            mDayInfo.setDate(CommonUtilities.formatDate(dateTime, "EEE d MMM"));

                            if (tempUnit == TempUnit.CELSIUS) {
                                mDayInfo.setHigh(CommonUtilities.round(maxTemp));
                                mDayInfo.setLow(CommonUtilities.round(minTemp));
                            } else {
                                mDayInfo.setHigh(CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(maxTemp)));
                                mDayInfo.setLow(CommonUtilities.round(CommonUtilities.convertCelsiusToFarhenheit(minTemp)));
                            }

                            mDayInfo.setText(text);

                            // A day is kept if its timestamp is after now or its "EEE d MMM" label
                            // equals today's, so today's entry stays even when its timestamp is
                            // earlier in the day.
                            if ((now.before(dateTime) || CommonUtilities.formatDate(now, "EEE d MMM").contentEquals(mDayInfo.getDate())))
                                this.forecastDays.add(mDayInfo);
                        }

                        // nextDaysInfo follows the same rule without the five-day cap.
                        if (now.before(dateTime) || CommonUtilities.formatDate(now, "EEE d MMM").contentEquals(mForecastInfo.getTime()))
                            this.nextDaysInfo.add(mForecastInfo);

                    }

                    break;

                default:
                    /* Do nothing */
                    break;

            }

        } catch (Exception e) {
            // forecastDays may be left partly rebuilt when the error happens mid-loop.
            nextDaysInfo = null;
            log.debug("Exception", e);
        }

    }

    /**
     * Convert OWM weather code to YW weather code
     *
     * @param code
     * @param icon
     * @return
     */
    private Integer owmWeatherCodeWrapping(final Integer code, final String icon) {

        // Day or night comes from whether the icon name contains "n"; several ids map to different
        // codes by it.
        final Boolean isNight = icon.contains("n");

        // Maps each OpenWeatherMap condition id onto the numeric scheme used by the ywid string
        // resources and by CheckRainProbability. Example: 501 gives 11, which CheckRainProbability
        // classes as RAINING; 800 gives 32 by day, which is SUNNY, or 31 by night, which is OTHER.
        switch (code) {
            case 200:     // Thunderstorm
            case 201:
            case 202:
            case 210:
            case 211:
            case 212:
            case 230:
            case 231:
            case 232:
                return 0;
            case 221:
                return isNight ? 47 : 37;
            case 300:     // Drizzle
            case 301:
            case 302:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 321:
                return 9;
            case 500:     // Rain
            case 501:
            case 520:
            case 521:
                return 11;
            case 502:
            case 503:
            case 504:
            case 522:
                return 12;
            case 511:
                return 7;
            case 531:
                return isNight ? 45 : 39;
            case 600:     // Snow
            case 601:
                return 15;
            case 602:
            case 620:
            case 621:
            case 622:
                return 14;
            case 611:
            case 612:
                return 13;
            case 615:
            case 616:
                return 5;
            case 701:     // Atmosphere
                return 20;
            case 711:
            case 751:
            case 761:
                return 19;
            case 721:
            case 762:
                return 21;
            case 731:
            case 781:
            case 905:
            case 951:
            case 952:
            case 953:
            case 954:
            case 955:
            case 956:
            case 957:
            case 958:
            case 959:
                return 23;
            case 741:
                return 22;
            case 771:
            case 900:
            case 901:
            case 902:
            case 960:
            case 961:
            case 962:
                return 1;
            case 800:     // Clear
                return isNight ? 31 : 32;
            case 801:     // Clouds
            case 802:
                return isNight ? 29 : 30;
            case 803:
                return isNight ? 27 : 28;
            case 804:
                return 26;
            case 903:     // Extreme
                return 25;
            case 904:
                return 36;
            case 906:
                return 6;
            default:
                // Any unlisted id gives 3200, which CheckRainProbability treats as OTHER and whose
                // text lookup uses the resource named ywid3200.
                return 3200;
        }

    }

}
