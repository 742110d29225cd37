/*
 * Drives the main screen's outfit page, then WardrobeActivity with its zoom dialog, then
 * ShareWardrobeActivity, against the stub's Yakutsk weather. That weather is cold enough that
 * every garment slot is shown. setUp launches What2WearActivity, and each later screen is built
 * from the intent the previous screen started, so each step uses exactly what the app sent.
 * shown() reads the drawable names of the nine garment views, and button() finds a view by its
 * visible text.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;

/** The outfit page of the main screen, and the outfit for today or the next day with its share card. */
@RunWith(RobolectricTestRunner.class)
public class OutfitTest {
    /**
     * The order matters: index 0 is the shoes view, which the tests compare with the zoom dialog
     * and the share card.
     */
    private static final int[] GARMENTS = {R.id.shoesImage, R.id.socksImage, R.id.bottomWearImage, R.id.underWearImage,
            R.id.topWearImage, R.id.jacketImage, R.id.neckAccImage, R.id.handsAccImage, R.id.headAccImage};
    private OpenWeatherMapStub stub;
    private What2WearActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        stub = OpenWeatherMapStub.start(0);
        AppTestSupport.useWeatherStub(stub, "Yakutsk");
        main = AppTestSupport.launch(What2WearActivity.class);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    static String drawableName(View view) {
        // Takes the resource id the drawable was created from, through Robolectric's shadow, and
        // turns it into the entry name. The view must be an ImageView whose drawable came from a
        // resource.
        return view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /** Drawable names of the garments shown (Yakutsk's cold dresses every slot), e.g. "m_sh_wnt_1". */
    private static String[] shown(Activity activity) {
        String[] names = new String[GARMENTS.length];
        for (int i = 0; i < GARMENTS.length; i++) {
            ImageView view = activity.findViewById(GARMENTS[i]);
            // Every slot must be visible, so a missing garment fails here instead of reading a
            // leftover drawable.
            assertEquals(View.VISIBLE, view.getVisibility());
            names[i] = drawableName(view);
        }
        return names;
    }

    private static void assertGender(String prefix, String[] names) {
        for (String name : names)
            assertTrue(name, name.startsWith(prefix));
    }

    static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches; an empty result throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    @Test
    public void outfitPageShowsTheOutfitSwitchesGenderAndOpensTheDays() throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        AppTestSupport.idleUntilQuiet();
        String[] man = shown(main);
        assertGender("m_", man);
        assertEquals("m_sh_wnt_1", man[0]);
        // Tapping a garment opens a dialog titled after the gender currently shown.
        main.findViewById(R.id.shoesImage).performClick();
        assertEquals(main.getString(R.string.menswear),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());

        // The gender button stores pref_gender "1" and redraws with women's garments; its own icon
        // then becomes icon_male, the other choice.
        main.findViewById(R.id.imgButtonChange).performClick();
        AppTestSupport.idleUntilQuiet();
        assertEquals("1", What2WearActivity.settings.getString("pref_gender", "0"));
        assertGender("w_", shown(main));
        assertEquals("icon_male", drawableName(main.findViewById(R.id.imgButtonChange)));

        // Today and the next day open the same WardrobeActivity, told apart only by
        // FORECAST_TWODAYS being 0 or 1.
        main.findViewById(R.id.layoutToday).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra(CommonVariables.FORECAST_TWODAYS, -1));
        main.findViewById(R.id.layoutNextDay).performClick();
        Intent nextDay = shadowOf(main).getNextStartedActivity();
        assertEquals(WardrobeActivity.class.getName(), nextDay.getComponent().getClassName());
        assertEquals(1, nextDay.getIntExtra(CommonVariables.FORECAST_TWODAYS, -1));
    }

    @Test
    public void dayOutfitRefreshesSwitchesZoomsAndShares() throws Exception {
        main.findViewById(R.id.layoutToday).performClick();
        WardrobeActivity day = Robolectric.buildActivity(WardrobeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String high = ((TextView) day.findViewById(R.id.wardrobeTemperature)).getText().toString();
        // Yakutsk's high shows as a negative whole number in Celsius, such as "-23°C".
        assertTrue(high, high.matches("-\\d+°C"));
        assertGender("m_", shown(day));

        WardrobeMgr before = WardrobeMgr.GetInstance();
        button(day, R.string.refresh).performClick();
        // Refresh builds a new WardrobeMgr instance instead of reusing the old one, and the
        // garments stay men's.
        assertNotSame(before, WardrobeMgr.GetInstance());
        assertGender("m_", shown(day));

        day.findViewById(R.id.imgButtonChange).performClick();
        String[] woman = shown(day);
        assertGender("w_", woman);

        day.findViewById(R.id.shoesImage).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertEquals(day.getString(R.string.ladieswear), ((TextView) zoom.findViewById(R.id.dialogTitle)).getText().toString());
        // The zoom dialog shows the same drawable as the tapped shoes view.
        assertEquals(woman[0], drawableName(zoom.findViewById(R.id.dialogImage)));
        zoom.findViewById(R.id.dialogButtonCancel).performClick();
        assertFalse(zoom.isShowing());

        button(day, R.string.share).performClick();
        ShareWardrobeActivity share = Robolectric.buildActivity(ShareWardrobeActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        // The share card repeats the day's temperature and the women's shoes chosen before
        // sharing.
        assertEquals(high, ((TextView) share.findViewById(R.id.wardrobeTemperature)).getText().toString());
        assertEquals(woman[0], shown(share)[0]);

        share.findViewById(R.id.fragment_wardrobe).performClick();
        // Moves the main looper's clock 50 ms forward so work posted with a short delay runs, then
        // waits for background work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AppTestSupport.idleUntilQuiet();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out through the app's content provider authority, and the file it names
        // must exist under the app's path with some content.
        assertEquals("com.iloiacono.what2wear.provider", picture.getAuthority());
        assertTrue(new File(CommonVariables.getFullPath(), picture.getLastPathSegment()).length() > 0);
        // The progress bar must be hidden once the share intent has gone out.
        assertEquals(View.GONE, share.findViewById(R.id.progressBar).getVisibility());
    }
}
