/*
 * launch() walks the app from its launcher intent to the main screen and hands each page to
 * screenshot(). screenshot() draws the window into a bitmap, writes it as a PNG and fails the run
 * when the picture has too few colours. The stub runs for the whole walk and is stopped in the
 * finally block even when a step throws. Six images come out: the five pages of the main pager,
 * plus the outfit page nested inside the first of them.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The start command, not a regular test (its name is outside Surefire's includes):
 *   mvn test -Dtest=ScreenshotLauncher [-Dshot.dir=target/screenshots] [-Dshot.lat=41.9 -Dshot.lon=12.5]
 * Starts the OpenWeatherMap stand-in, opens the launcher activity as a tap on the app icon would,
 * gives the device's location fix, lets the first weather refresh finish and writes a PNG of each
 * page of the main screen to shot.dir.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotLauncher {

    @Test
    public void launch() throws Exception {
        // A fixed screen gives every run the same image size: 360x640 dp at the xhdpi density of 2
        // is 720x1280 pixels.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        AppTestSupport.startApp();
        OpenWeatherMapStub stub = OpenWeatherMapStub.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppTestSupport.useWeatherStub(stub, "");
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The fix below is given on the network provider, so that provider is switched on
            // first.
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The launcher activity is looked up from the manifest rather than named, so the walk
            // starts where a tap on the icon would.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
            // Robolectric records, but does not start, the activity the splash screen asks for, so
            // the main screen is built from that recorded intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            What2WearActivity main = Robolectric.buildActivity(What2WearActivity.class, next).setup().get();
            AppTestSupport.idleUntilQuiet();

            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("shot.lat", "41.9")));
            fix.setLongitude(Double.parseDouble(System.getProperty("shot.lon", "12.5")));
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            // Waits for the refresh that the location fix sets off to finish before any page is
            // drawn.
            AppTestSupport.idleUntilQuiet();

            View root = main.getWindow().getDecorView();
            ViewPager pager = main.findViewById(R.id.main_pager);
            String[] names = {"weather", "now", "hourly", "next-days", "closet"};
            for (int page = 0; page < names.length; page++) {
                // Switches without animation and then idles, so each page is fully laid out when
                // it is drawn.
                pager.setCurrentItem(page, false);
                AppTestSupport.idleUntilQuiet();
                screenshot(root, names[page]);
                if (page == 0) {
                    ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
                    AppTestSupport.idleUntilQuiet();
                    screenshot(root, "outfit");
                }
            }
        } finally {
            stub.stop();
        }
    }

    static File screenshot(View view, String name) throws Exception {
        // The bitmap takes the decor view's laid-out size, which is 720x1280 with the qualifiers
        // set in launch().
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // two frames, as a device draws them: GraphView measures its labels in the first one
        view.draw(new Canvas(bitmap));
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("shot.dir", "target/screenshots"));
        // mkdirs also creates missing parent folders; its result isn't checked, so a folder that
        // can't be made surfaces when the file is opened.
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Samples every second pixel of every second row, a quarter of the image: 360x640 =
        // 230,400 samples at 720x1280. More than three distinct colours counts as drawn content.
        Set<Integer> colors = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 2)
            for (int x = 0; x < bitmap.getWidth(); x += 2)
                colors.add(bitmap.getPixel(x, y));
        System.out.println("screenshot: " + out.getAbsolutePath());
        assertTrue("blank screenshot " + out, colors.size() > 3);
        return out;
    }
}
