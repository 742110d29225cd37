/*
 * Shows the suggested outfit full screen over a weather background, filled from the launching
 * intent's extras and WardrobeMgr's image map, so it can be shared. Tapping share shows a progress
 * bar and hands CommonUtilities.shareContent to a background thread. The ACTION_CONTENT_SHARE
 * broadcast then hides the bar through a receiver that is registered in onCreate and released in
 * onDestroy. Missing extras, or any failure while building the screen, shows a not-available toast
 * and closes it.
 */
package main.java.com.iloiacono.what2wear;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareWardrobeActivity extends Activity {

    private static final Logger log = LoggerFactory.getLogger(ShareWardrobeActivity.class);
    private Activity mActivity;
    private ImageView shoes;
    private ImageView socks;
    private ImageView bottomWear;
    private ImageView underWear;
    private ImageView topWear;
    private ImageView jacket;
    private ImageView neckAcc;
    private ImageView headAcc;
    private ImageView handsAcc;
    private ImageView rainAcc;
    private ImageView sunAcc;
    private Boolean isNight = false;
    private ProgressBar progressBar;
    /**
     * Tracks whether receiver is registered, so onDestroy unregisters only what onCreate
     * registered and never unregisters it twice.
     */
    private boolean receiversRegistered = false;

    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String value = intent.getAction();
                log.debug("onReceive: " + value);

                // Any share broadcast hides the bar; a null action throws and is only logged.
                if(value.compareTo("com.iloiacono.what2wear.ACTION_CONTENT_SHARE") == 0 && progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            catch (Exception ex)
            {
                log.debug("Exception", ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, otherwise it
        // throws, so these two calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_wardrobe);
        mActivity = this;

        shoes = findViewById(R.id.shoesImage);
        socks = findViewById(R.id.socksImage);
        bottomWear = findViewById(R.id.bottomWearImage);
        underWear = findViewById(R.id.underWearImage);
        topWear = findViewById(R.id.topWearImage);
        jacket = findViewById(R.id.jacketImage);
        neckAcc = findViewById(R.id.neckAccImage);
        handsAcc = findViewById(R.id.handsAccImage);
        headAcc = findViewById(R.id.headAccImage);
        rainAcc = findViewById(R.id.rainAccImage);
        sunAcc = findViewById(R.id.sunAccImage);

        progressBar = findViewById(R.id.progressBar);

        // Registration happens before the extras are read, so even a screen that closes at once
        // leaves a receiver for onDestroy to release.
        if(receiversRegistered == false)
        {
            registerReceiver(receiver, GetMainNotificationsFilter());
            receiversRegistered = true;
        }

        try
        {
            Bundle extras = getIntent().getExtras();
            // The script font is loaded once and applied to each text view filled below; a missing
            // asset throws, and the catch then closes the screen.
            Typeface font = Typeface.createFromAsset(getAssets(), "segoe_script.ttf");

            if(extras != null)
            {
                WeatherInfo info = WeatherInfo.getInstance(this);

                if(extras.containsKey("temperature")) {
                    TextView textView = findViewById(R.id.wardrobeTemperature);
                    textView.setText(extras.getString("temperature"));
                    textView.setTypeface(font);
                }

                if(extras.containsKey("datetime")) {
                    TextView textView = findViewById(R.id.my_toolbar);
                    // The title joins the city from WeatherInfo with the lower-cased datetime
                    // extra.
                    textView.setText(info.getCityName() + ", " + extras.getString("datetime").toLowerCase());
                    textView.setTypeface(font);
                }

                // isNight must be set before the background calls below, which choose the day or
                // night images from it.
                if(extras.containsKey("isNight"))
                    isNight = extras.getBoolean("isNight");

                if(extras.containsKey("code"))
                {
                    ImageView imageView = findViewById(R.id.wardrobeIcon);
                    // The icon drawable is found by name at run time, so code 32 looks up yw_32.
                    String iconName = "yw_" + extras.getInt("code");
                    String packageName = getPackageName();
                    imageView.setImageURI(Uri.parse("android.resource://" + packageName + "/" + getResources().getIdentifier(iconName , "drawable", packageName)));
                }

                TextView date = findViewById(R.id.wardrobeDate);
                // INVISIBLE hides the date but keeps its space in the layout.
                date.setVisibility(View.INVISIBLE);

                if(extras.containsKey("description")){
                    TextView textView = findViewById(R.id.barLayout);
                    textView.setText(extras.getString("description"));
                    textView.setTypeface(font);
                }

                RelativeLayout mainLayout = findViewById(R.id.fragment_wardrobe);
                Drawable drawable = CommonUtilities.getBackground(info, isNight, this);
                // Alpha 200 of 255 on both backgrounds lets what lies behind show through
                // slightly.
                drawable.setAlpha(200);
                mainLayout.setBackgroundDrawable(drawable);

                ImageView imageView = findViewById(R.id.groundImage);
                drawable = CommonUtilities.getFloorBackground(info, isNight, this);
                drawable.setAlpha(200);
                imageView.setImageDrawable(drawable);

                // Runs last, once both backgrounds are in place, with the map of clothing images
                // keyed by slot name.
                updateWardrobeLayout(WardrobeMgr.GetInstance().getImageIds());
            }
            else
            {
                Toast.makeText(getBaseContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                closeActivity();
            }
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
            Toast.makeText(getBaseContext(), getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            closeActivity();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Toast.makeText(getBaseContext(), getString(R.string.share_hint), Toast.LENGTH_LONG).show();
        super.onPostCreate(savedInstanceState);
    }

    public void shareContent(View v)
    {
        // Start the progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Posting with a 50 ms delay returns to the main loop first, so the progress bar can be
        // drawn before the share starts; the share work itself then runs off the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                CommonUtilities.performOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtilities.shareContent(v, mActivity);
                    }
                });
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            if(receiversRegistered == true && receiver != null) {
                unregisterReceiver(receiver);
                receiversRegistered = false;
            }
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    private void closeActivity()
    {
        finish();
    }

    private void updateWardrobeLayout(HashMap<String, Object> res)
    {
        // A null map leaves every image as the layout defines it.
        if(res == null)
            return;

        try
        {
            // Each slot key maps to one ImageView, and a key missing from the map hides that view.
            showClosetElement(res.get("shoes"), shoes);
            showClosetElement(res.get("socks"), socks);
            showClosetElement(res.get("bottomWear"), bottomWear);
            showClosetElement(res.get("underWear"), underWear);
            showClosetElement(res.get("topWear"), topWear);
            showClosetElement(res.get("jacket"), jacket);

            showClosetElement(res.get("accessory_neck"), neckAcc);
            showClosetElement(res.get("accessory_hands"), handsAcc);
            showClosetElement(res.get("accessory_head"), headAcc);
            showClosetElement(res.get("accessory_rain"), rainAcc);
            showClosetElement(res.get("accessory_sun"), sunAcc);
        }
        catch (Exception ex)
        {
            log.debug("Exception", ex);
        }
    }

    private void showClosetElement(Object value, ImageView view)
    {
        // Integer is a bundled resource, String is a saved photo name
        if(value != null)
        {
            // A bundled resource id is set directly. A saved photo is decoded from myClothesPath
            // plus the name plus .jpg; if it cannot be decoded, the view is still made visible but
            // shows no image.
            if (value instanceof Integer)
                view.setImageResource((Integer) value);
            else if(value instanceof String)
            {
                String myDir = CommonVariables.getMyClothesPath();
                String name = myDir + value + ".jpg";
                Bitmap photo = BitmapFactory.decodeFile(name, null);
                view.setImageBitmap(photo);
            }

            view.setVisibility(View.VISIBLE);
        }
        else
            view.setVisibility(View.INVISIBLE);
    }

    public void onBackClick(View view)
    {
        closeActivity();
    }

    private IntentFilter GetMainNotificationsFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iloiacono.what2wear.ACTION_CONTENT_SHARE");
        return filter;
    }
}
