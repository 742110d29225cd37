/*
 * Drives the app's start from end to end against a local weather server. In the launcher path, the
 * splash screen starts the main screen. The main screen is then run through its lifecycle and must
 * show the city, the updated toast and the hourly list. In the permission path, the three
 * permissions are denied, so the main screen first asks the permissions screen for a result. The
 * city appears only after that result is handed back. setUp starts a fresh server for each test
 * and tearDown stops it.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import main.java.com.iloiacono.what2wear.common.CommonVariables;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private OpenWeatherMapStub stub;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        // Port 0 lets the system choose any free port, so the servers of different tests never
        // clash over a fixed one.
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
        // setup() has already run the splash through create, start and resume, so the activity it
        // started is waiting in the shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(What2WearActivity.class.getName(), next.getComponent().getClassName());

        // Building the main screen from the splash's own intent passes on whatever the splash put
        // in it, as a real launch would.
        ActivityController<What2WearActivity> controller = Robolectric.buildActivity(What2WearActivity.class, next).create();
        // a download fast enough to end before the pager makes its pages must still reach them
        AppTestSupport.waitForAppThreads();
        What2WearActivity main = controller.start().postCreate(null).resume().visible().get();
        AppTestSupport.idleUntilQuiet();
        TextView city = main.findViewById(R.id.textSelectedCity);
        assertNotNull(city);
        assertEquals("Rome", city.getText().toString());
        assertEquals(main.getString(R.string.infoUpdated), ShadowToast.getTextOfLatestToast());
        // The hourly page's root view is a ListView. Its eight rows show that the forecast reached
        // a page created after the download had ended.
        assertEquals(8, ((ListView) WeatherRefreshTest.page(main, HourlyActivity.class)).getAdapter().getCount());
    }

    @Test
    public void withoutPermissionsAsksFirstAndRefreshesAfterTheAnswer() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Bergen");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        What2WearActivity main = Robolectric.buildActivity(What2WearActivity.class).setup().get();
        AppTestSupport.idleUntilQuiet();
        TextView city = main.findViewById(R.id.textSelectedCity);
        assertEquals("", city.getText().toString());

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(CommonVariables.ACTIVITY_CODE_PERMISSION, request.requestCode);

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, request.intent).setup().get();
        // A null view is passed, so this call works only while onConfirmClick ignores its
        // argument.
        permissions.onConfirmClick(null);
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // The system's answer is delivered by hand, granting each of the three permissions just
        // asked for. The screen is then expected to finish.
        permissions.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());

        // The permissions screen's result code and intent are handed to the main screen as the
        // framework would hand them on return. The refresh this triggers is what fills in Bergen.
        shadowOf(main).receiveResult(request.intent, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        AppTestSupport.idleUntilQuiet();
        assertEquals("Bergen", city.getText().toString());
    }
}
