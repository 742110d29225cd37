/*
 * Robolectric tests of the icon-set lock. An icon-set preference beyond the listed sets resolves
 * to the first set, and the preference is rewritten to "0". The more-icons link leads to the store
 * and, when the main activity next resumes, to a license check in the icons package. A cancelled
 * result there keeps the pro icons locked, and the check is not asked for again.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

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

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.LicenseChecker;
import main.java.com.iloiacono.what2wear.common.SecurePreferences;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private OpenWeatherMapStub stub;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.field(SecurePreferences.class, "sFile").set(null, null); // kept per process
        stub = OpenWeatherMapStub.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void lockedProIconSetFallsBackToTheFirstSet() {
        // getIdentifier returns 0 for a missing name, so the check below guards against passing
        // without the resource.
        int firstSetSun = app.getResources().getIdentifier("yw0_32", "drawable", app.getPackageName());
        assertNotEquals(0, firstSetSun);
        int sets = app.getResources().getStringArray(R.array.pref_icons_array).length;

        // An index equal to the list length lies just past the listed sets. The image lookup falls
        // back to the first set and resets the stored choice.
        prefs.edit().putString("pref_iconset", String.valueOf(sets)).commit();
        assertEquals(firstSetSun, CommonUtilities.GetImageResourceId(32, null, app));
        assertEquals("0", prefs.getString("pref_iconset", null));

        prefs.edit().putString("pref_iconset", String.valueOf(sets + 1)).commit();
        assertEquals("android.resource://com.iloiacono.what2wear/" + firstSetSun, CommonUtilities.GetResourceURI(32, null, app).toString());
        assertEquals("0", prefs.getString("pref_iconset", null));
    }

    @Test
    public void moreIconsLinkLeadsToALicenseCheckThatUnlocksNothingWithoutTheUnlocker() throws Exception {
        AppTestSupport.useWeatherStub(stub, "Rome");
        ActivityController<What2WearActivity> main = Robolectric.buildActivity(What2WearActivity.class).setup();
        AppTestSupport.idleUntilQuiet();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        AlertDialog picker = SettingsTest.openPicker(settings, "pref_iconset");
        // The picker's positive button opens the store page of the icons package.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.example.what2wear.icons", store.getDataString());

        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) ; // the store page
        // Pausing and resuming stands in for the return from the store, which starts
        // CheckLicenseActivity with request code 33.
        main.pause().resume();
        ShadowActivity.IntentForResult check = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(33, check.requestCode);
        assertEquals(new ComponentName("com.example.what2wear.icons", "com.example.what2wear.icons.CheckLicenseActivity"), check.intent.getComponent());
        assertFalse(LicenseChecker.isProUnlocked(app));
        shadowOf(main.get()).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        // A cancelled check leaves the pro icons locked.
        assertFalse(LicenseChecker.isProUnlocked(app));

        main.pause().resume(); // asked once per visit to the store
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }
}
