/*
 * Lets the user add a garment: it loads a photo from the camera or gallery, lets them scale,
 * rotate and drag it under a clothing-shaped template with touch gestures, then crops it on a
 * background thread, saves the result as a file and a database row, and closes. onCreate reads
 * gender, closet, type and category from the intent extras, loads types, then categories, then
 * sets up the template and gesture detectors. The gesture listeners and rotate buttons write the
 * shared fields mScaleFactor, mRotationDegrees, mFocusX and mFocusY, and every change rebuilds one
 * image matrix from them.
 */
package main.java.com.iloiacono.what2wear;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.common.ImageProcess;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.gestures.MoveGestureDetector;
import main.java.com.iloiacono.what2wear.gestures.RotateGestureDetector;
import main.java.com.iloiacono.what2wear.model.Categories;
import main.java.com.iloiacono.what2wear.model.Genders;
import main.java.com.iloiacono.what2wear.model.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDressActivity extends AppCompatActivity implements View.OnTouchListener {
    public static final String TEMP_PHOTO_FILE_NAME = "";
    /**
     * Target length in pixels for the longer side of a decoded photo; IMG_MAX_SIZE_MDPI replaces
     * it on 320x480 screens.
     */
    private static final int IMG_MAX_SIZE = 1000;
    private static final int IMG_MAX_SIZE_MDPI = 400;
    private static final Logger log = LoggerFactory.getLogger(AddDressActivity.class);
    /**
     * Static so the static CropHandler can dismiss it without holding a strong reference to the
     * activity.
     */
    private static ProgressDialog mProgressDialog;
    private DatabaseManager dbManager;
    Bitmap bitmap;
    Genders gender;
    List<Types> types;
    List<Categories> categories;
    /**
     * selectedType and selectedCategory are positions in the types and categories lists, not
     * database ids.
     */
    Integer selectedCloset = 0;
    Integer selectedType = 0;
    Integer selectedCategory = 0;
    /**
     * A 14-digit second-resolution timestamp, so two garments saved in different seconds get
     * different file names.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * imagePath is where the photo is read from and destinationImagePath is where the cropped
     * result is written; a gallery pick replaces only imagePath.
     */
    String imagePath = "";
    String destinationImagePath = "";
    String imageName = "";
    private File imageFile;
    private TextView infoText;


    //layout
    private int mScreenHeight;
    private int mScreenWidth;
    private int mSelectedVersion;
    private Matrix mMatrix = new Matrix();
    /**
     * Starting zoom of the photo; ScaleListener later keeps it between 0.1 and 10.
     */
    private float mScaleFactor = .8f;
    private float mRotationDegrees = 0.f;
    /**
     * Screen point where the centre of the scaled, rotated photo is placed by the matrix.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Replaced by setTemplate with the decoded template's pixel size, which the cropping calls
     * receive.
     */
    private int mTemplateWidth = 300;
    private int mTemplateHeight = 300;
    private ImageView mTemplateImg;
    private ImageView mImg;

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private CropHandler mCropHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_dress);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        dbManager = DatabaseManager.getInstance(this);

        infoText = findViewById(R.id.fcp_info_text);


        // Get values from bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("gender"))
                gender = dbManager.getGenderByName(bundle.getString("gender"));
            if (bundle.containsKey("closet"))
                selectedCloset = bundle.getInt("closet");
            if (bundle.containsKey("type"))
                selectedType = bundle.getInt("type");
            if (bundle.containsKey("category"))
                selectedCategory = bundle.getInt("category");

        }

        // addTypes must run first because addCategories and setTemplate both call
        // types.get(selectedType).
        addTypes();
        addCategories();

        initializeCropComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_clothes_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_help:
                onHelpClick(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initializeCropComponent() {

        // Chooses the cropping routine in onAddElementButton together with the screen size.
        mSelectedVersion = 2;

        mImg = this.findViewById(R.id.cp_img);
        mTemplateImg = this.findViewById(R.id.cp_face_template);
        mImg.setOnTouchListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;

        // Starts with the first template of the current type.
        setTemplate(0);

        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());

        // Built on the main thread, so the no-argument Handler binds to the main looper and
        // handleMessage runs on the UI thread even when the crop thread posts to it.
        mCropHandler = new CropHandler(this);
    }

    private void setTemplate(Integer index) {

        // The array holds drawable ids for the current type; index is 0 at start or the position
        // returned by the template dialog.
        Integer selectedTemplate[] = TemplateSelectDialog.getSelectedTemplateImage(types.get(selectedType));
        Bitmap templateBitmap = BitmapFactory.decodeResource(getResources(), selectedTemplate[index]);
        mTemplateWidth = templateBitmap.getWidth();
        mTemplateHeight = templateBitmap.getHeight();

        templateBitmap = Bitmap.createScaledBitmap(templateBitmap, mTemplateWidth, mTemplateHeight, true);

        mTemplateImg.setImageBitmap(templateBitmap);
    }

    public void addTypes() {

        try {

            List<String> spinnerValues = new ArrayList<>();
            types = dbManager.getAllTypes();

            for (Types type : types) {
                // Looks up a string resource named after the lower-cased type name; types with no
                // such resource are skipped.
                Integer id = getResources().getIdentifier(type.getName().toLowerCase(Locale.US), "string", getPackageName());

                if (id != 0) {
                    spinnerValues.add(getString(id));
                }
            }

        } catch (Exception e) {
            log.debug("Exception", e);
        }

    }

    private void addCategories() {

        try {

            List<String> spinnerValues = new ArrayList<>();
            long selectedTypeId = types.get(selectedType).getId();

            // Categories are filtered by both the gender from the intent and the database id of
            // the selected type.
            categories = dbManager.getCategoriesByType(gender.getId(), selectedTypeId);

            for (Categories category : categories) {
                Integer id = getResources().getIdentifier(category.getName().toLowerCase(Locale.US), "string", getPackageName());
                if (id != 0) {
                    spinnerValues.add(getString(id));
                }
            }
            // Any exception here, such as selectedCategory lying outside the list, is only logged
            // and the info text keeps its previous value.
            infoText.setText(spinnerValues.get(selectedCategory).toUpperCase(Locale.US));

        } catch (Exception e) {
            log.debug("Exception", e);
        }

    }

    private void setFileName() {

        String folder = CommonVariables.getMyClothesPath();

        File fileDir = new File(folder);
        if (!fileDir.exists())
            //noinspection ResultOfMethodCallIgnored
            fileDir.mkdirs();

        // Produces a name of the form gender name, underscore, 14-digit timestamp, and the paths
        // below append ".jpg" in the clothes folder.
        imageName = String.format("%s_%s", gender.getName(), dateformat.format(new Date()));

        imagePath = folder + imageName + ".jpg";
        destinationImagePath = folder + imageName + ".jpg";

    }

    private void storeElement(Bitmap croppedBitmap) {

        try {

            File destinationFile = new File(destinationImagePath);

            FileOutputStream fos = new FileOutputStream(destinationFile);
            // Written as PNG, which is lossless, so the quality value 90 has no effect.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.close();
            Categories selectedCategoryInfo = categories.get(selectedCategory);

            // Reached only after the file was written and closed; an IOException while writing
            // skips the database insert.
            dbManager.insertMyClothesElement(imageName, selectedCategoryInfo.getId(), 0L);

        } catch (FileNotFoundException e) {
            log.debug("Exception", e);
        } catch (IOException e) {
            log.debug("Exception", e);
        }
    }

    public void onAddElementButton(View v) {

        CommonUtilities.firebaseEvent("new_garment_add", this);

        // Not cancelable, so the user stays on this screen until CropHandler dismisses it after
        // the crop thread finishes.
        mProgressDialog = new ProgressDialog(v.getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.cropping));
        mProgressDialog.show();

        // The drawing caches are enabled here, before the thread starts, so the thread can read
        // both views' rendered bitmaps; the thread turns them off again once cropping is done.
        mImg.buildDrawingCache(true);
        mImg.setDrawingCacheEnabled(true);

        mTemplateImg.buildDrawingCache(true);
        mTemplateImg.setDrawingCacheEnabled(true);

        Thread cropThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap croppedBitmap;

                // With mSelectedVersion fixed at 2 in initializeCropComponent, a 320x480 screen
                // takes cropImageVer2 and every other screen takes cropImage.
                if (mScreenWidth == 320 && mScreenHeight == 480) {

                    if (mSelectedVersion == 1) {
                        croppedBitmap = ImageProcess.cropImage(mImg.getDrawingCache(true), mTemplateImg.getDrawingCache(true), mTemplateWidth, mTemplateHeight);
                    } else {
                        croppedBitmap = ImageProcess.cropImageVer2(mImg.getDrawingCache(true), mTemplateImg.getDrawingCache(true), mTemplateWidth, mTemplateHeight);
                    }

                } else {

                    if (mSelectedVersion == 2) {
                        croppedBitmap = ImageProcess.cropImage(mImg.getDrawingCache(true), mTemplateImg.getDrawingCache(true), mTemplateWidth, mTemplateHeight);
                    } else {
                        croppedBitmap = ImageProcess.cropImageVer2(mImg.getDrawingCache(true), mTemplateImg.getDrawingCache(true), mTemplateWidth, mTemplateHeight);
                    }
                }
                mImg.setDrawingCacheEnabled(false);
                mTemplateImg.setDrawingCacheEnabled(false);

                storeElement(croppedBitmap);

                // What 7 is the code CropHandler checks before dismissing the dialog and finishing
                // the activity.
                Message msg = mCropHandler.obtainMessage(7, -1, -1, null);
                msg.sendToTarget();
            }
        });
        cropThread.start();
    }

    public void onChangeTemplateButton(View v) {
        Intent intent = new Intent(this, TemplateSelectDialog.class);
        // The type position lets the dialog offer the templates of the current type; its chosen
        // position comes back to onActivityResult.
        intent.putExtra("type", selectedType);
        startActivityForResult(intent, CommonVariables.REQUEST_CODE_TEMPLATE_SELECTION);
    }

    public void onChangeImageButton(View v) {

        // Sets destinationImagePath before the pick; onActivityResult then replaces imagePath with
        // the gallery file's path.
        setFileName();

        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CommonVariables.REQUEST_CODE_GALLERY);
    }

    public void onTakePictureButton(View v) {
        try {


            // Runs before any permission request so imagePath is ready when takePicture is later
            // called from onRequestPermissionsResult.
            setFileName();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // REQUEST_CODE_TAKE_PICTURE is shared by this permission request and the camera activity result; the
                // two arrive through different callbacks.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CommonVariables.REQUEST_CODE_TAKE_PICTURE);
            } else {
                takePicture();
            }

        } catch (Exception e) {
            log.debug(getString(R.string.pictureNotSupported));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // REQUEST_CODE_STORAGE_PERMISSION is the storage permission asked for in setSelectedImage; on grant the pending
            // image is decoded.
            case CommonVariables.REQUEST_CODE_STORAGE_PERMISSION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Decodes the imagePath already stored by the gallery or camera result that
                    // triggered the request.
                    setImage();
                } else {
                    Toast.makeText(this, getString(R.string.noStoragePermission), Toast.LENGTH_SHORT).show();
                    log.debug(getString(R.string.noStoragePermission));

                }
                break;
            }

            case CommonVariables.REQUEST_CODE_TAKE_PICTURE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    Toast.makeText(this, getString(R.string.noCameraPermission), Toast.LENGTH_SHORT).show();
                    log.debug(getString(R.string.noCameraPermission));
                }

                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void takePicture() {

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        imageFile = new File(imagePath);

        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared for this app; the camera writes the full-size photo to imageFile through this
        // URI.
        Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        cameraIntent.putExtra("return-data", true);

        // The result returns to onActivityResult, which decodes the photo from imagePath.
        startActivityForResult(cameraIntent, CommonVariables.REQUEST_CODE_TAKE_PICTURE);
    }

    private void setImage() {

        try {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            // The first decode reads only outWidth and outHeight, so the sample size can be
            // computed without loading the pixels.
            bfOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, bfOptions);

            if (mScreenWidth == 320 && mScreenHeight == 480) {
                bfOptions.inSampleSize = calculateInSampleSize(bfOptions, IMG_MAX_SIZE_MDPI);
            } else {
                bfOptions.inSampleSize = calculateInSampleSize(bfOptions, IMG_MAX_SIZE);
            }

            bfOptions.inJustDecodeBounds = false;
            // For a 4000x3000 photo and IMG_MAX_SIZE, inSampleSize is 4 and the bitmap is decoded
            // at about 1000x750.
            Bitmap img = BitmapFactory.decodeFile(imagePath, bfOptions);

            mImageHeight = img.getHeight();
            mImageWidth = img.getWidth();

            mImg.setImageBitmap(img);

            // Integer division; on a 1080x1920 screen with a 1000x750 image the focus becomes
            // (540, 585), centring the photo.
            mFocusX = mScreenWidth / 2;
            mFocusY = (mScreenHeight - mImageHeight) / 2;

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.pictureError), Toast.LENGTH_SHORT).show();
            log.debug("Error taking picture: " + e);
        }
    }

    /*
     * Gallery selection
     */
    private String getGalleryImagePath(Intent resultIntent) {

        String galleryPath = "";
        Uri selectedImageUri = resultIntent.getData();
        String mimeType = resultIntent.getType();

        // The media store is queried only when the result has no MIME type; otherwise the method
        // returns an empty path.
        if (mimeType == null) {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(selectedImageUri, projection, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            galleryPath = cursor.getString(columnIndex);
            cursor.close();

        }

        return galleryPath;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The longer side decides; 4000x3000 with maxSize 1000 gives round(4.0) = 4. The decoder
        // uses only powers of two and treats values below 1, which occur when the long side is
        // under half of maxSize, as 1.
        if (width >= height) {
            inSampleSize = Math.round((float) width / (float) maxSize);
        } else {
            inSampleSize = Math.round((float) height / (float) maxSize);
        }

        return inSampleSize;
    }


    public void onRotateLeft(View v) {
        mRotationDegrees -= 90.f;
        rotateImage();
    }

    public void onRotateRight(View v) {
        // Subtracting -90 adds 90, turning the photo the other way from onRotateLeft.
        mRotationDegrees -= -90.f;
        rotateImage();
    }

    private void rotateImage() {

        // Half the scaled size is the scaled image's centre; with 1000x750 at 0.8 that is (400,
        // 300), the pivot for the rotation.
        float dx = (float) (mImageWidth * mScaleFactor / 2.0);
        float dy = (float) (mImageHeight * mScaleFactor / 2.0);

        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, dx, dy);
        // Moves the scaled centre onto the focus point, e.g. focus (540, 585) minus (400, 300)
        // gives a shift of (140, 285).
        mMatrix.postTranslate(mFocusX - dx, mFocusY - dy);
        mImg.setImageMatrix(mMatrix);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        // Results that are not RESULT_OK, such as a cancelled pick or capture, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CommonVariables.REQUEST_CODE_GALLERY) {

                imagePath = getGalleryImagePath(resultIntent);

                setSelectedImage();
            } else if (requestCode == CommonVariables.REQUEST_CODE_TEMPLATE_SELECTION) {
                Bundle extras = resultIntent.getExtras();
                int selectedTemplate = extras.getInt(TemplateSelectDialog.POSITION);
                // Replaces the template bitmap and its recorded size for later cropping.
                setTemplate(selectedTemplate);
            } else if (requestCode == CommonVariables.REQUEST_CODE_TAKE_PICTURE) {

                setSelectedImage();
            }
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    private void setSelectedImage() {

        // Before Android M storage access is granted at install; on M and later a missing grant is
        // requested, and decoding continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CommonVariables.REQUEST_CODE_STORAGE_PERMISSION);
            } else {
                setImage();
            }
        } else {
            setImage();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);
        // All three detectors see every event so scale, rotation and focus are all updated before
        // the matrix is rebuilt below.
        mRotateDetector.onTouchEvent(ev);
        mMoveDetector.onTouchEvent(ev);

        float dx = (float) (mImageWidth * mScaleFactor / 2.0);
        float dy = (float) (mImageHeight * mScaleFactor / 2.0);

        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, dx, dy);
        mMatrix.postTranslate(mFocusX - dx, mFocusY - dy);
        ((ImageView) view).setImageMatrix(mMatrix);
        // Returning true consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static class CropHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a crop message is still pending.
         */
        WeakReference<AddDressActivity> mActivityRef;

        CropHandler(AddDressActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddDressActivity activity = mActivityRef.get();

            // The dialog is dismissed even when the activity is already gone; finish is called
            // only while it still exists.
            if (msg.what == 7) {
                mProgressDialog.dismiss();
                if (activity != null)
                    activity.finish();
            }
        }
    }

    public void onHelpClick(View v) {

        try {
            CommonUtilities.firebaseEvent("help_click", this);

            String info = getString(R.string.help_add_text);
            final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_info);
            dialog.setCancelable(true);
            TextView dialogTitle = dialog.findViewById(R.id.title);
            dialogTitle.setText(getString(R.string.title_activity_add_dress));
            ImageView dialogIcon = dialog.findViewById(R.id.icon);
            dialogIcon.setImageResource(R.drawable.icon_help);

            TextView dialogMessage = dialog.findViewById(R.id.message);
            dialogMessage.setText(info);

            Button dialogButton = dialog.findViewById(R.id.buttonOK);
            dialogButton.setVisibility(View.VISIBLE);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e) {
            log.debug("Exception", e);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Clamps the accumulated zoom, e.g. 8 times a 1.5 pinch gives 12, which is cut to 10.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {

            PointF d = detector.getFocusDelta();
            // The drag delta moves the point the image centre is placed on, so the photo follows
            // the finger.
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracting the delta sets the direction in which a two-finger twist turns the
            // photo.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

}
