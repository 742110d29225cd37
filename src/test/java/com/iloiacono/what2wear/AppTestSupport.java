package main.java.com.iloiacono.what2wear;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;
import main.java.com.iloiacono.what2wear.services.LocationService;
import main.java.com.iloiacono.what2wear.weather.DownloadInfo;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

/**
 * Call {@link #startApp()} first in every Robolectric test. Robolectric resets the framework's
 * statics between tests, not the app's or the libraries', and tests of one sandbox share them.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void startApp() throws Exception {
        services.clear();
        resetStatics();
        // CommonVariables fixed its paths under the external storage of the sandbox's first test;
        // the cache writes and the FileProvider's root must use that storage too, as on a device
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonVariables.getFullPath()).getParentFile().toPath());
        createManifestProviders();
        deleteRecursively(new File(CommonVariables.getFullPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Points the app at the OpenWeatherMap stand-in and chooses a manual city (empty: automatic). */
    public static void useWeatherStub(OpenWeatherMapStub stub, String city) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_owm_url", stub.getBaseUrl())
                .putString("pref_location", city.isEmpty() ? "0" : "1")
                .putString("pref_man_city_1", city)
                .commit();
    }

    /**
     * Plays the system's part until the app is quiet: runs the main looper, delivers the services
     * that the app started (one instance per service class, as Android keeps it) and waits for the
     * app's background threads (downloads, parsing).
     */
    public static void idleUntilQuiet() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int quietRounds = 0, i = 0; quietRounds < 3 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = app.getNextStartedService();
            if (intent != null) {
                deliver(intent);
                quietRounds = 0;
            } else if (appThreadsRunning()) {
                quietRounds = 0;
                Thread.sleep(25);
            } else {
                quietRounds++;
            }
        }
    }

    /** Waits for the app's background threads without running the main looper. */
    public static void waitForAppThreads() throws InterruptedException {
        while (appThreadsRunning())
            Thread.sleep(25);
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's own threads: CommonUtilities.performOnBackgroundThread and AddDressActivity's crop. */
    private static boolean appThreadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getClass().getName().startsWith("main.java."))
                return true;
        return false;
    }

    public static <T extends Activity> T launch(Class<T> cls) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls).setup().get();
        idleUntilQuiet();
        return activity;
    }

    private static void resetStatics() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        Object plo = ProcessLifecycleOwner.get();
        field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(plo, 0);
        field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(plo, 0);
        field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(plo, true);
        field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(plo, true);

        field(WeatherInfo.class, "instance").set(null, null);
        field(DatabaseManager.class, "databaseManager").set(null, null);
        field(WardrobeMgr.class, "wardrobeMgr").set(null, null);
        field(DownloadInfo.class, "needsUpdate").set(null, false);
        field(DownloadInfo.class, "downloading").set(null, false);
        field(LocationService.class, "isRegistered").setBoolean(null, false);
        field(LocationService.class, "coordinates").set(null, null);
        field(TabbedActivity.SectionFragment.class, "receiversRegistered").setBoolean(null, false);
        CommonVariables.setCheckIcons(false);
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Robolectric does not create the manifest's ContentProviders at start-up: touch each one. */
    private static void createManifestProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null)
            return;
        for (ProviderInfo p : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(p.authority);
            if (client != null)
                client.close();
        }
    }

    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }
}
