/*
 * Robolectric tests that drive the closet screens end to end. The main activity's closet page
 * leads to MyClothesActivity, whose gallery is built from DatabaseManager rows, and its first tile
 * leads to AddDressActivity, which photographs, positions and cuts a garment. Each test starts
 * from AppTestSupport.startApp, so the singletons and the app folder are fresh. Between steps,
 * idleUntilQuiet runs the looper, the started services and the app's own threads. Photos are PNG
 * data in files named ".jpg". BitmapFactory decodes by content, so the extension does not matter.
 */
package main.java.com.iloiacono.what2wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static main.java.com.iloiacono.what2wear.OutfitRulesTest.event;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.stub.OpenWeatherMapStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;

/** The closet page: browsing the stock clothes, deleting and adding the user's own. */
@RunWith(RobolectricTestRunner.class)
public class ClosetTest {

    @Before
    public void setUp() throws Exception {
        // This must run before anything touches the app. It clears the app's statics, deletes the
        // app folder and grants the camera, storage and location permissions.
        AppTestSupport.startApp();
    }

    /**
     * The selection listener runs through the main looper, so idling afterwards lets the listener
     * and any reload it starts finish before the gallery is read.
     */
    private static void select(Spinner spinner, int position) throws InterruptedException {
        spinner.setSelection(position);
        AppTestSupport.idleUntilQuiet();
    }

    /**
     * Parent folders are created first because startApp deletes the whole app folder. The quality
     * of 100 has no effect on PNG output.
     */
    private static void writePng(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * The closet list opens straight from an intent, without the main activity. With closet 1,
     * these tests see the shoes category. The controller is returned so a test can pause and
     * resume the activity later.
     */
    private static ActivityController<MyClothesActivity> myClothes(int closet) throws InterruptedException {
        Intent intent = new Intent().putExtra("gender", "MAN").putExtra("closet", closet);
        ActivityController<MyClothesActivity> controller = Robolectric.buildActivity(MyClothesActivity.class, intent).setup();
        AppTestSupport.idleUntilQuiet();
        return controller;
    }

    @Test
    public void closetPageBrowsesTheStockClothesByTypeAndCategory() throws Exception {
        // Launching the main activity downloads weather, so the stub must be running. It is
        // stopped in finally so that a failed assertion still frees it.
        OpenWeatherMapStub stub = OpenWeatherMapStub.start(0);
        try {
            AppTestSupport.useWeatherStub(stub, "Rome");
            What2WearActivity main = AppTestSupport.launch(What2WearActivity.class);
            ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(4, false);
            AppTestSupport.idleUntilQuiet();
            select(main.findViewById(R.id.spinner1), 0);
            main.findViewById(R.id.menButton).performClick();
            // Robolectric only records the started intent. Building the activity from that intent
            // plays the system's part.
            MyClothesActivity closet = Robolectric.buildActivity(MyClothesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            AppTestSupport.idleUntilQuiet();

            LinearLayout gallery = closet.findViewById(R.id.imageGallery);
            Spinner types = closet.findViewById(R.id.spinner2);
            Spinner categories = closet.findViewById(R.id.spinner3);
            // The first type and category start with a single stock item.
            assertEquals(1, gallery.getChildCount());
            assertEquals("m_sh_1", OutfitTest.drawableName(gallery.getChildAt(0)));

            // Changing the type resets the category spinner to its first entry, and the gallery
            // follows. For example, type 2 shows category m_bw1 and the drawable m_bw1_1.
            select(types, 2);
            assertEquals(closet.getString(R.string.m_bw1), categories.getSelectedItem());
            assertEquals("m_bw1_1", OutfitTest.drawableName(gallery.getChildAt(0)));

            // Category 3 of that type holds exactly one stock item.
            select(categories, 3);
            assertEquals(1, gallery.getChildCount());
            assertEquals("m_bw3_short_1", OutfitTest.drawableName(gallery.getChildAt(0)));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void longPressDeletesTheRowAndThePhotoOnlyWhenAsked() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // The category id is taken from a stock shoes row, so the user's rows land in the category
        // that closet 1 shows.
        int shoes = db.getClothesByCategory("M_SH").get(0).getCategory_id();
        File kept = new File(CommonVariables.getMyClothesPath() + "MAN_1.jpg");
        File deleted = new File(CommonVariables.getMyClothesPath() + "MAN_2.jpg");
        for (File photo : new File[]{kept, deleted}) {
            writePng(photo, 40, 40, Color.BLUE);
            // The row's image name is the file name without ".jpg", which is how the closet finds
            // the photo.
            db.insertMyClothesElement(photo.getName().replace(".jpg", ""), shoes, 0);
        }
        LinearLayout gallery = myClothes(1).get().findViewById(R.id.imageGallery);
        // Two rows give three children. The extra child is the tile that an empty closet shows
        // alone in the last test.
        assertEquals(3, gallery.getChildCount());
        // The noItems toast that an empty closet shows does not appear when rows exist.
        assertNull(ShadowToast.getLatestToast());

        // The first tile is MAN_1, the photo expected to survive.
        gallery.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.choice).performClick();
        // A second click turns the choice back off, so OK removes only the row and leaves the file
        // on disk.
        dialog.findViewById(R.id.choice).performClick();
        dialog.findViewById(R.id.buttonOK).performClick();
        assertTrue(kept.exists());
        assertEquals(2, gallery.getChildCount());

        gallery.getChildAt(0).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        // A single click leaves the choice on, so this time the photo file is deleted as well.
        dialog.findViewById(R.id.choice).performClick();
        dialog.findViewById(R.id.buttonOK).performClick();
        assertFalse(deleted.exists());

        // Both rows are gone from the database, whichever choice was made.
        assertTrue(db.getMyClothesByCategory("M_SH").isEmpty());
        assertEquals(1, gallery.getChildCount());
    }

    @Test
    public void cameraWaitsForItsPermission() throws Exception {
        // With the camera denied, the take-picture button must ask for the permission and must not
        // start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent().putExtra("gender", "MAN").putExtra("closet", 1);
        AddDressActivity add = Robolectric.buildActivity(AddDressActivity.class, intent).setup().get();
        OutfitTest.button(add, R.string.take_picture).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        // An intent for result was recorded, but it is not the capture intent.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(add).getNextStartedActivityForResult().intent.getAction());

        String[] camera = {Manifest.permission.CAMERA};
        // The permission results are delivered by hand with code 5. A denial only shows
        // noCameraPermission and starts nothing.
        add.onRequestPermissionsResult(5, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(add.getString(R.string.noCameraPermission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        // A grant makes the same callback start the capture that the button held back.
        add.onRequestPermissionsResult(5, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(add).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void plusTileAddsAPhotographedGarmentCutAlongTheChosenTemplate() throws Exception {
        ActivityController<MyClothesActivity> closet = myClothes(1);
        LinearLayout gallery = closet.get().findViewById(R.id.imageGallery);
        // An empty closet toasts noItems, and its only tile opens AddDressActivity.
        assertEquals(closet.get().getString(R.string.noItems), ShadowToast.getTextOfLatestToast());
        gallery.getChildAt(0).performClick();
        AddDressActivity add = Robolectric.buildActivity(AddDressActivity.class, shadowOf(closet.get()).getNextStartedActivity()).setup().get();
        // The header shows the shoes category name upper-cased in the US locale.
        assertEquals(add.getString(R.string.m_sh).toUpperCase(Locale.US), ((TextView) add.findViewById(R.id.fcp_info_text)).getText());

        OutfitTest.button(add, R.string.take_picture).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to the EXTRA_OUTPUT URI, and the file name is taken from its
        // last path segment.
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File stored = new File(CommonVariables.getMyClothesPath(), name);
        // The test acts as the camera: it writes a 1000 by 1000 red image at that name before
        // returning RESULT_OK.
        writePng(stored, 1000, 1000, Color.RED);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ImageView photo = add.findViewById(R.id.cp_img);
        // The photo is shown at its full 1000 px width.
        assertEquals(1000, photo.getDrawable().getIntrinsicWidth());

        OutfitTest.button(add, R.string.template).performClick();
        Intent templates = shadowOf(add).getNextStartedActivityForResult().intent;
        TemplateSelectDialog dialog = Robolectric.buildActivity(TemplateSelectDialog.class, templates).setup().get();
        ListView list = dialog.findViewById(R.id.select_list);
        // The template picker offers three templates, and item 1 is chosen.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(1);
        shadowOf(add).receiveResult(templates, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Bitmap template = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.cp_face_template)).getDrawable()).getBitmap();
        // The shown template was created from another bitmap, so the resource id is read through
        // two shadows. Item 1 maps to temp_sh_2.
        assertEquals(R.drawable.temp_sh_2, shadowOf(shadowOf(template).getCreatedFromBitmap()).getCreatedFromResId());

        float[] start = new float[9], moved = new float[9], turned = new float[9];
        // A one-finger drag of (30, 50) must shift the image matrix's translation by exactly the
        // same amounts.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        photo.getImageMatrix().getValues(start);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 150));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 150));
        photo.getImageMatrix().getValues(moved);
        assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 1e-3);
        assertEquals(start[Matrix.MTRANS_Y] + 50, moved[Matrix.MTRANS_Y], 1e-3);
        // a clockwise quarter twist, then a pinch, both about (200, 200): the pinch counts from the
        // move that passes the scaling slop (300 px apart), so 300 -> 400 px scales 0.8 by 4/3
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        // Both pointers start 200 px apart on one horizontal line, centred on (200, 200).
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | OutfitRulesTest.SECOND, 100, 200, 300, 200));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        // The fingers now lie on a vertical line, still 200 px apart: a quarter turn about the
        // same midpoint.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 100, 200, 300));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 50, 200, 350));
        // The span grows from 300 to 400 px, the 4/3 step of the pinch.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 0, 200, 400));
        photo.getImageMatrix().getValues(turned);
        // After a quarter turn the cosine term is 0, so MSCALE_X is 0 and MSKEW_Y carries the
        // whole scale. For example, sin 90° × 0.8 × 4/3 gives about 1.067.
        assertEquals(0, turned[Matrix.MSCALE_X], 1e-3);
        assertEquals(0.8f * 4 / 3, turned[Matrix.MSKEW_Y], 1e-3);

        OutfitTest.button(add, R.string.add).performClick();
        // Add saves on a background thread. Polling the looper with 10 ms sleeps, for at most 400
        // rounds, allows roughly four seconds before finishing is asserted.
        for (int i = 0; i < 400 && !add.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(add.isFinishing());
        // The saved file replaces the 1000 px photo with the 300 px wide cut along the template.
        assertEquals(300, BitmapFactory.decodeFile(stored.getPath()).getWidth());
        assertEquals(name, DatabaseManager.getInstance(add).getMyClothesByCategory("M_SH").get(0).getImage_name() + ".jpg");
        // Pausing and resuming makes the closet rebuild its gallery: the new garment plus the
        // tile.
        closet.pause().resume();
        assertEquals(2, gallery.getChildCount());
    }
}
