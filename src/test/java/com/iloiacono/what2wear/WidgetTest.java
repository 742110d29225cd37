/*
 * Checks the six home-screen widget providers through Robolectric's widget manager. place binds a
 * widget id to a provider, broadcasts the enabled action to that provider alone, and reads back
 * the view drawn for the id. The WidgetHost shadow makes this possible by passing each update sent
 * for a provider on to every id bound to it. The tests expect a widget to be drawn from the cache
 * files alone and to be redrawn when a download succeeds. They also expect a tap to start
 * UpdateService with the click action, which then opens the splash screen. setUp starts a fresh
 * local server and hands it to useWeatherStub with Rome.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider1;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider1L;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider1XS;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider2;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider3Ang;
import main.java.com.iloiacono.what2wear.widget.WidgetProvider3Dgt;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {
    private OpenWeatherMapStub stub;
    private Application app;

    /** The home screen: an update sent for a provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getViewFor reads the views stored per id, so an update addressed by ComponentName is
            // passed on to each id bound to that provider. A home screen would show it the same
            // way on every placed copy.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.useWeatherStub(stub, "Rome");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void eachPlacedWidgetIsDrawnFromTheCachedWeatherAndTapsThroughUpdateService() throws Exception {
        // One download fills the cache files for Rome. This call and the idling below both finish
        // before the singleton is cleared.
        DownloadInfo.GetWeatherConditions(app, "Rome", false);
        AppTestSupport.idleUntilQuiet();
        // The field is static, so set takes a null receiver.
        AppTestSupport.field(WeatherInfo.class, "instance").set(null, null); // a new process: only the cache is left

        // Each expected text is a function of the feel-like temperature. city ignores that
        // temperature, and rounded puts the result of CommonUtilities.round before the degree
        // sign.
        Function<Float, String> city = feel -> "Rome", rounded = feel -> CommonUtilities.round(feel) + "°";
        // Each row holds a provider, the id of the text view to read, and the function giving its
        // expected text. WidgetProvider2 shows the raw Float, so 17.8f would be expected as
        // "17.8°".
        Object[][] widgets = {
                {WidgetProvider1.class, R.id.widget1CityLabel, city},
                {WidgetProvider1XS.class, R.id.widget1CurrentTemp, rounded},
                {WidgetProvider1L.class, R.id.city, city},
                {WidgetProvider2.class, R.id.widget2RealTempLabel, (Function<Float, String>) feel -> feel + "°"},
                {WidgetProvider3Dgt.class, R.id.widgetCityLabel, city},
                {WidgetProvider3Ang.class, R.id.widgetRealFeelLabel, (Function<Float, String>) feel -> "Real " + rounded.apply(feel)},
        };
        for (int i = 0; i < widgets.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) widgets[i][0];
            @SuppressWarnings("unchecked")
            Function<Float, String> expected = (Function<Float, String>) widgets[i][2];
            // Ids from 100 upward give each provider its own widget id, so no earlier pass's view
            // is read again.
            View widget = place(100 + i, provider);
            assertNotNull(provider.getSimpleName(), widget);
            assertEquals(provider.getSimpleName(), expected.apply(WeatherInfo.getInstance(app).getRealTemp()),
                    ((TextView) widget.findViewById((int) widgets[i][1])).getText().toString());

            // getNextStartedService takes the intent off the queue, so each pass checks only the
            // service its own tap started.
            widget.performClick();
            Intent tap = shadowOf(app).getNextStartedService();
            assertEquals(provider.getSimpleName(), "com.iloiacono.what2wear.APPWIDGET_CLICK", tap.getAction());
            assertEquals("main.java.com.iloiacono.what2wear.services.UpdateService", tap.getComponent().getClassName());
        }
    }

    @Test
    public void placedWidgetIsRedrawnWhenADownloadSucceeds() throws Exception {
        // Before any download there is nothing to draw from, so the view for id 7 is expected to
        // be null.
        assertNull(place(7, WidgetProvider1L.class));

        DownloadInfo.GetWeatherConditions(app, "Rome", false);
        AppTestSupport.idleUntilQuiet();

        // Id 7 was bound before the download, so its view can only come from an update that the
        // successful download sent for WidgetProvider1L, routed by WidgetHost.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7);
        assertEquals("Rome", ((TextView) widget.findViewById(R.id.city)).getText().toString());
        assertEquals(WeatherInfo.getInstance(app).getRealTempDesc(), ((TextView) widget.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void tappingAWidgetOpensTheApp() throws Exception {
        DownloadInfo.GetWeatherConditions(app, "Rome", false);
        AppTestSupport.idleUntilQuiet();

        place(8, WidgetProvider1.class).performClick();
        // Idling lets UpdateService handle the click, so the activity it starts gets recorded.
        AppTestSupport.idleUntilQuiet();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Places a widget as the home screen does: binds it and tells its provider, which draws it. */
    private View place(int id, Class<? extends AppWidgetProvider> provider) throws InterruptedException {
        ComponentName component = new ComponentName(app, provider);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
        // The explicit component keeps the broadcast to this one provider. The tests rely on that
        // provider drawing its widgets when it gets the enabled action.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
        AppTestSupport.idleUntilQuiet();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }
}
