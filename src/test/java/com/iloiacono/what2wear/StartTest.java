package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void launcherOpensMainScreenWithTheWeather() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Rome");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(What2WearActivity.class.getName(), next.getComponent().getClassName());

        What2WearActivity main = Robolectric.buildActivity(What2WearActivity.class, next).setup().get();
        AppTestSupport.idleUntilQuiet();
        TextView city = main.findViewById(R.id.textSelectedCity);
        assertNotNull(city);
        assertEquals("Rome", city.getText().toString());
    }
}
