/*
 * Pins the weather rules the pages and outfits depend on, mostly by calling static WeatherInfo and
 * CommonUtilities methods directly. The rules covered are the condition picked from a current and
 * a forecast code, the climate band for a temperature, gender and personal feel, the feel-like
 * temperature computed from a parsed current-weather answer, and how row temperatures are read and
 * written.
 */
package main.java.com.iloiacono.what2wear.weather;

import static main.java.com.iloiacono.what2wear.database.DatabaseManager.Gender.MAN;
import static main.java.com.iloiacono.what2wear.database.DatabaseManager.Gender.WOMAN;
import static main.java.com.iloiacono.what2wear.weather.WeatherInfo.CheckRainProbability;
import static main.java.com.iloiacono.what2wear.weather.WeatherInfo.getClimateInfo;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import main.java.com.iloiacono.what2wear.AppTestSupport;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo.Climate;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo.Condition;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo.PersonalFeel;

/** The rules the weather pages and the outfits rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
    }

    @Test
    public void conditionGroupsAndTheForecastTurn() {
        assertEquals(Condition.STORMING, CheckRainProbability(0, null));   // OWM thunderstorm
        assertEquals(Condition.RAINING, CheckRainProbability(11, 32));     // wet now: forecast ignored
        assertEquals(Condition.SNOWING, CheckRainProbability(15, null));   // OWM light snow and snow
        // The same current code gives different conditions depending on the forecast. 32 is SUNNY
        // with 30 but RAIN_PROBABILITY with 11, and 26 is RAIN_PROBABILITY with 16 but OTHER with
        // 30. A null forecast is accepted.
        assertEquals(Condition.SUNNY, CheckRainProbability(32, 30));
        assertEquals(Condition.RAIN_PROBABILITY, CheckRainProbability(32, 11));
        assertEquals(Condition.RAIN_PROBABILITY, CheckRainProbability(26, 16));
        assertEquals(Condition.OTHER, CheckRainProbability(26, 30));
    }

    @Test
    public void climateBandsShiftWithGenderAndFeel() {
        assertEquals(Climate.COLD, getClimateInfo(13.0f, MAN, PersonalFeel.NORMAL));   // a band holds its top
        // Just above the top of COLD, 13.1 is already CHILLY, so the bands meet with no gap.
        assertEquals(Climate.CHILLY, getClimateInfo(13.1f, MAN, PersonalFeel.NORMAL));
        assertEquals(Climate.COLD, getClimateInfo(14.0f, WOMAN, PersonalFeel.COLD));   // 1 degree less each
        assertEquals(Climate.COMFORTABLE, getClimateInfo(14.5f, MAN, PersonalFeel.HOT));
        assertEquals(Climate.TORRID, getClimateInfo(30.5f, MAN, PersonalFeel.NORMAL));
    }

    /** Wind chill below 11 °C in wind of 2 m/s or more, heat index from 27 °C, else the THI. */
    @Test
    public void feelLikeFormulaFromTheDownloadedConditions() throws Exception {
        // Traced through the rule in the javadoc: 0 °C in 4 m/s takes wind chill and gives −6.6.
        // 11 °C is not below 11, so the THI gives 12.0 despite the wind. 5 °C in 1 m/s is too calm
        // for wind chill, so the THI gives 7.1. 30 °C is past 27, so the heat index gives 31.1.
        float[][] cases = { // °C, humidity %, wind m/s, feel-like °C
                {0, 50, 4, -6.6f}, {11, 50, 4, 12.0f}, {5, 60, 1, 7.1f}, {19, 50, 1, 17.8f}, {30, 50, 1, 31.1f}};
        for (float[] c : cases) {
            ProviderData data = new ProviderData();
            // The temperature is sent in kelvin (°C plus 273.15) with two decimals. Locale.US
            // keeps the decimal point a dot under any default locale.
            data.setCurrentData(String.format(Locale.US, "{\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\","
                    + "\"icon\":\"01d\"}],\"main\":{\"temp\":%.2f,\"humidity\":%d},\"wind\":{\"speed\":%.1f},"
                    + "\"sys\":{\"sunrise\":0,\"sunset\":0},\"id\":1,\"name\":\"X\",\"cod\":200}", c[0] + 273.15, (int) c[1], c[2]));
            WeatherInfo info = new WeatherInfo(RuntimeEnvironment.getApplication());
            info.updateInfo(data);
            // With a delta of 0.001 against one-decimal values, the test expects getRealTemp to be
            // already rounded to one decimal.
            assertEquals(c[0] + "°C", c[3], info.getRealTemp(), 0.001);
        }
    }

    /** The outfit of a list row reads its temperature back from the row's text. */
    @Test
    public void rowTemperatureKeepsItsSignAndTakesTheFirstValue() {
        assertEquals(-30, (int) CommonUtilities.parseTemperature("-30°C"));
        // Of two temperatures only the first is read, and its minus sign survives.
        assertEquals(12, (int) CommonUtilities.parseTemperature("12°C / -3°C"));
        assertEquals("-5°C / 3°C", CommonUtilities.formatTemperature("-5° 3°", false, RuntimeEnvironment.getApplication()));
    }
}
