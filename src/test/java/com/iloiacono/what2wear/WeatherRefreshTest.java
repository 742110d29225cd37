/*
 * Exercises the main screen's weather refresh against a local weather server in four cases: a
 * manually chosen city, a network location fix, a city the server doesn't know, and no connection.
 * Each test checks what the user sees, which is the latest toast and the weather page's texts. It
 * also checks what the app keeps, which is the default preferences and the cache files. The static
 * helpers are shared with other tests. refresh writes the manual city, clears toasts, taps Refresh
 * and waits, so each check after it sees only that refresh's toast.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import main.java.com.iloiacono.what2wear.common.CommonVariables;

/** Weather refresh: by manual city, by location fix, and its two error paths. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
    private OpenWeatherMapStub stub;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void refreshByCityDownloadsCachesAndShowsIt() throws Exception {
        What2WearActivity main = open(stub, "Rome");
        refresh(main, "New York");
        assertEquals(main.getString(R.string.infoUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals("New York", weatherPage(main, R.id.textSelectedCity));
        assertEquals("New York", prefs().getString("displayCity", ""));
        // Each of the three cache files must now hold the new city. Passing part as the message
        // names the file that failed.
        for (String part : new String[] {"data", "hourly", "next"})
            assertTrue(part, cache(part).contains("\"New York\""));
    }

    @Test
    public void refreshByLocationFix() throws Exception {
        // An empty manual city leaves the location fix as the only way to choose a place.
        AppTestSupport.useWeatherStub(stub, "");
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, which is the same provider the simulated fix
        // reports from.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        What2WearActivity main = AppTestSupport.launch(What2WearActivity.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // These are exactly Yakutsk's coordinates in the server's city table, so the nearest-city
        // look-up picks it. The preference is expected to keep them as "lat,lon" text.
        fix.setLatitude(62.03);
        fix.setLongitude(129.73);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        AppTestSupport.idleUntilQuiet();

        assertEquals("62.03,129.73", prefs().getString("pref_gps_coord", ""));
        assertEquals("Yakutsk", prefs().getString("displayCity", ""));
        assertEquals("Yakutsk", weatherPage(main, R.id.textSelectedCity));
        assertEquals(main.getString(R.string.infoUpdated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCityKeepsTheLastWeather() throws Exception {
        What2WearActivity main = open(stub, "Rome");
        String temperature = weatherPage(main, R.id.textCurrentTemp);
        // Atlantis is not in the server's table, so the server answers 404. The app should show
        // notfound and keep Rome both on the page and in the cache.
        refresh(main, "Atlantis");
        assertEquals(main.getString(R.string.notfound), ShadowToast.getTextOfLatestToast());
        assertEquals("Rome", weatherPage(main, R.id.textSelectedCity));
        assertEquals(temperature, weatherPage(main, R.id.textCurrentTemp));
        assertTrue(cache("data").contains("\"Rome\""));
    }

    /** Within 30 minutes the cache answers; later, without a connection, it is still shown. */
    @Test
    public void withoutConnectionTheCachedWeatherIsShown() throws Exception {
        What2WearActivity main = open(stub, "Rome");
        String temperature = weatherPage(main, R.id.textCurrentTemp);
        // Port 1 on the loopback is used as an address where no server listens, so any download
        // tried from here on fails.
        prefs().edit().putString("pref_owm_url", "http://127.0.0.1:1/data/2.5/").commit();
        refresh(main, "Rome");
        // Rome was fetched moments ago, so within the 30 minutes the refresh answers from the
        // cache without any download. It therefore shows no toast, not even a connection error.
        assertNull("no download within 30 min", ShadowToast.getTextOfLatestToast());

        String old = "2014-10-19 12:00:00";
        // Backdating all three update times (current, daily and hourly) to a moment long past
        // makes the cache look older than 30 minutes. Each refresh below therefore does try to
        // download.
        prefs().edit().putString("updateTime", old).putString("updateTimeDaily", old).putString("updateTimeHourly", old).commit();
        // A second attempt checks that a failed download leaves nothing behind that changes the
        // next attempt.
        for (int attempt = 1; attempt <= 2; attempt++) {
            refresh(main, "Rome");
            assertEquals("attempt " + attempt, main.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
            assertEquals(temperature, weatherPage(main, R.id.textCurrentTemp));
            assertTrue(cache("data").contains("\"Rome\""));
        }
    }

    /** Opens the main screen on a manual city and lets its first refresh finish. */
    static What2WearActivity open(OpenWeatherMapStub stub, String city) throws InterruptedException {
        AppTestSupport.useWeatherStub(stub, city);
        return AppTestSupport.launch(What2WearActivity.class);
    }

    /** Chooses the manual city and taps Refresh, as the user does; toasts start afresh. */
    static void refresh(What2WearActivity main, String city) throws InterruptedException {
        prefs().edit().putString("pref_man_city_1", city).commit();
        // After the reset, getTextOfLatestToast gives null unless this refresh shows a toast.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        AppTestSupport.idleUntilQuiet();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A text of the weather page, the first page of the pager inside the main screen's first page. */
    static String weatherPage(What2WearActivity main, int id) {
        // Searching from the pager keeps a view with the same id elsewhere in the screen from
        // being found first.
        return ((TextView) main.findViewById(R.id.pager).findViewById(id)).getText().toString();
    }

    static View page(What2WearActivity main, Class<? extends Fragment> type) {
        // The first attached fragment of the given type wins. With none, the AssertionError fails
        // the test and names the missing page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String cache(String part) throws Exception {
        // The path is getFullPath() and the part name joined with no separator, so getFullPath()
        // has to end in one. The bytes are read as UTF-8.
        return new String(Files.readAllBytes(new File(CommonVariables.getFullPath() + part).toPath()), "UTF-8");
    }
}
