/*
 * Checks the rules behind the outfit and the garment editor without any screen. It covers
 * WardrobeMgr's garment choice for a built ForecastInfo under the temperature-unit and closet
 * settings. It also covers ImageProcess's two crop methods against a built photo and marker
 * template, and the move and rotate gesture detectors fed with built MotionEvents. outfit() turns
 * WardrobeMgr's slot map into names the assertions can compare, photoAndTemplate() gives each crop
 * identical input, and event() together with SECOND builds one- and two-finger touches.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.java.com.iloiacono.what2wear.common.ImageProcess;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;
import main.java.com.iloiacono.what2wear.gestures.MoveGestureDetector;
import main.java.com.iloiacono.what2wear.gestures.RotateGestureDetector;

/** The rules under the outfit and the garment editor: the wardrobe's choices, the crop and the gestures. */
@RunWith(RobolectricTestRunner.class)
public class OutfitRulesTest {
    private static final int CLOUDY = 26;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Commits synchronously, so a WardrobeMgr built right after reads the new value.
     */
    private void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** The man's outfit for a forecast: slot -> drawable name, or "own:" + the user's image name. */
    private Map<String, String> outfit(int code, String temp) {
        ForecastInfo forecast = new ForecastInfo();
        forecast.setCode(code);
        forecast.setTemp(temp);
        Map<String, String> names = new HashMap<>();
        // Stock garments come back as Integer drawable ids and are turned into their entry names;
        // any other value is the user's own image name. A slot with no garment is missing from the
        // map, which the tests check with containsKey.
        for (Map.Entry<String, Object> e : new WardrobeMgr(forecast, app).getImageIds().entrySet())
            names.put(e.getKey(), e.getValue() instanceof Integer
                    ? app.getResources().getResourceEntryName((Integer) e.getValue()) : "own:" + e.getValue());
        return names;
    }

    @Test
    public void coldBringsWinterClothesAndTorridHeatOpenShoes() {
        Map<String, String> cold = outfit(CLOUDY, "-10°C");
        assertEquals("m_sh_wnt_1", cold.get("shoes"));
        assertEquals("m_jkt_wnt_1", cold.get("jacket"));
        assertEquals("m_gloves_1", cold.get("accessory_hands"));
        assertEquals("m_cap_wnt_1", cold.get("accessory_head"));

        Map<String, String> torrid = outfit(CLOUDY, "36°C");
        assertEquals("m_sh_opn_1", torrid.get("shoes"));
        assertEquals("m_bw3_short_1", torrid.get("bottomWear"));
        assertEquals("m_tw1_wo_1", torrid.get("topWear"));
        for (String slot : new String[]{"socks", "jacket", "accessory_hands", "accessory_neck"})
            assertFalse(slot, torrid.containsKey(slot));

        setting("pref_temp", "1"); // 14°F is -10°C; read as 14°C it would be a heavy jacket
        assertEquals("m_jkt_wnt_1", outfit(CLOUDY, "14°F").get("jacket"));
    }

    @Test
    public void rainBringsTheOpenUmbrellaAndASunnyForecastSunglasses() {
        Map<String, String> rain = outfit(11, "20°C");
        assertEquals("m_umbrella_opn_1", rain.get("accessory_rain"));
        assertFalse(rain.containsKey("accessory_sun"));

        Map<String, String> sun = outfit(32, "20°C");
        assertEquals("m_sg_1", sun.get("accessory_sun"));
        assertFalse(sun.containsKey("accessory_rain"));
    }

    @Test
    public void myClothesClosetWearsTheUsersOwnItemElseTheStockOne() {
        DatabaseManager db = DatabaseManager.getInstance(app);
        // Adds one user item to the category of the first stock winter shoe. The arguments are the
        // image name, the category id and the colour id, the same order SettingsTest reads back.
        db.insertMyClothesElement("MAN_own", db.getClothesByCategory("M_SH_WNT").get(0).getCategory_id(), 0);
        // With pref_closet at "1", the shoes slot takes the user's item, while the jacket, whose
        // category has no user item, stays the stock one.
        setting("pref_closet", "1");
        Map<String, String> cold = outfit(CLOUDY, "-10°C");
        assertEquals("own:MAN_own", cold.get("shoes"));
        assertEquals("m_jkt_wnt_1", cold.get("jacket"));
    }

    private static final int MARKER = Color.rgb(234, 157, 33);

    /** A 60x40 photo, every pixel different, and a template with a marker ring around [10,50)x[10,30). */
    private static Bitmap[] photoAndTemplate() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Bitmap template = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++) {
                // Red is x*4 and green is y*4, at most 236 and 156, so every pixel of the 60x40
                // photo has its own colour and any wrong offset in the crop shows up.
                photo.setPixel(x, y, Color.rgb(x * 4, y * 4, 200));
                // The ring is one pixel wide on columns 9 and 50 and on rows 9 and 30, which
                // leaves the inside as x 10..49 and y 10..29.
                boolean ring = (x == 9 || x == 50) && y >= 9 && y <= 30 || (y == 9 || y == 30) && x >= 9 && x <= 50;
                template.setPixel(x, y, ring ? MARKER : Color.TRANSPARENT);
            }
        return new Bitmap[]{photo, template};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bothCropsKeepThePhotoInsideTheMarkerAndCentreItOnTheTemplate() {
        // the photo shows around the ring too, yet only the inside is kept; the larger 80x50
        // result puts the source centre (30,20) on (40,25), a shift of (10,5)
        int[] expected = new int[80 * 50];
        // Only the 40x20 inside is filled, moved by (10,5). For example, source (10,10) lands at
        // index 15*80+20 = 1220. Every other entry stays 0, the transparent value.
        for (int y = 10; y < 30; y++)
            for (int x = 10; x < 50; x++)
                expected[(y + 5) * 80 + x + 10] = Color.rgb(x * 4, y * 4, 200);
        Bitmap[] in = photoAndTemplate();
        Bitmap first = ImageProcess.cropImage(in[0], in[1], 80, 50);
        in = photoAndTemplate();
        Bitmap second = ImageProcess.cropImageVer2(in[0], in[1], 80, 50);
        for (Bitmap crop : new Bitmap[]{first, second}) {
            int[] pixels = new int[80 * 50];
            // Reading the full 80x50 area with stride 80 also requires each crop to be at least
            // that size, since getPixels throws when the area passes the bitmap's bounds.
            crop.getPixels(pixels, 0, 80, 0, 0, 80, 50);
            assertArrayEquals(expected, pixels);
        }
    }

    /**
     * Builds a touch event with one pointer per x,y pair and pointer ids 0, 1 and so on. Times,
     * meta and button state, device, edge flags, source and flags are all 0, and both precisions
     * are 1. An odd trailing value is dropped by the integer division.
     */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Places pointer index 1 in the action's pointer-index bits, so ACTION_POINTER_DOWN | SECOND
     * or ACTION_POINTER_UP | SECOND stands for the second finger going down or up.
     */
    static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void moveFollowsTheFocusAndALiftedFingerMakesNoJump() {
        final List<PointF> deltas = new ArrayList<>();
        MoveGestureDetector detector = new MoveGestureDetector(app, new MoveGestureDetector.OnMoveGestureListener() {
            public boolean onMove(MoveGestureDetector d) {
                deltas.add(new PointF(d.getFocusDelta().x, d.getFocusDelta().y));
                return true;
            }
        });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 20));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | SECOND, 10, 20, 100, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 14, 20, 104, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | SECOND, 14, 20, 104, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 16, 21));
        // Only the three MOVE events give deltas. The single finger goes from (0,0) to (10,20),
        // giving (10,20). With two fingers the focus is the midpoint, (55,10) then (59,10), giving
        // (4,0). After the lift the remaining finger goes from (14,20) to (16,21), giving (2,1)
        // rather than a jump from (59,10).
        assertEquals(3, deltas.size());
        assertEquals(new PointF(10, 20), deltas.get(0));
        assertEquals(new PointF(4, 0), deltas.get(1));
        assertEquals(new PointF(2, 1), deltas.get(2));
    }

    @Test
    public void clockwiseTwistGivesANegativeDeltaAlsoAcrossTheHalfTurn() {
        final List<Float> deltas = new ArrayList<>();
        RotateGestureDetector detector = new RotateGestureDetector(app, new RotateGestureDetector.OnRotateGestureListener() {
            public boolean onRotate(RotateGestureDetector d) {
                deltas.add(d.getRotationDegreesDelta());
                return true;
            }
        });
        // Each of the four MOVE events adds one delta; the pointer-up adds none.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        // The second finger moves from (100,0) to (0,100). With y growing downward this is a
        // clockwise quarter turn, which the detector must report as -90.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | SECOND, 0, 0, 0, 100));
        // From (-100,10) to (-100,-10), atan2 jumps from about 174.3 to about -174.3. The expected
        // delta is about -11.42, not a swing of about 348.6.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -100, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -100, -10));
        assertEquals(4, deltas.size());
        assertEquals(-90f, deltas.get(1), 1e-3);
        assertEquals(-2 * Math.toDegrees(Math.atan2(10, 100)), deltas.get(3), 1e-3);
    }
}
