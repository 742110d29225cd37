/*
 * Shows a clothing suggestion for one forecast picked by intent extras and lets the user zoom,
 * re-roll, switch gender or share it. onCreate reads one of three extras keys (two-day, hourly or
 * next-days index) and gets a ForecastInfo from the WeatherInfo singleton, falling back to cached
 * files for hourly and next-days data. It then formats a temperature string and a THI description.
 * setClothesMatching draws the date, temperature and weather icon, then asks WardrobeMgr for a map
 * of slot keys to images that updateWardrobeLayout puts into the eleven clothing ImageViews. The
 * forecast, temperature, description and night flag set in onCreate are read again by the refresh,
 * gender and share handlers.
 */
package main.java.com.iloiacono.what2wear;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.HashMap;

import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;
import main.java.com.iloiacono.what2wear.custom.ForecastInfo;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.database.WardrobeMgr;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WardrobeActivity extends AppCompatActivity {

    private static final Logger log = LoggerFactory.getLogger(WardrobeActivity.class);
    /**
     * Starts as an empty ForecastInfo; the two-day branch fills it in place, while the hourly and
     * next-days branches replace it with an element of a cached list.
     */
    private ForecastInfo forecast = new ForecastInfo();
    private Boolean isNight = false;

    private ImageView shoes, topWear, bottomWear, underWear, socks, jacket, sunAcc, neckAcc, headAcc;
    private ImageView rainAcc, handsAcc, genderBtn;
    private AdView adView;

    /**
     * forecastTemp is the number plus a degree unit suffix; forecastDesc comes from
     * generateTHIDescription, which is always given a Celsius value. Both are reused by
     * onShareClick.
     */
    private String forecastTemp, forecastDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wardrobe);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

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

        adView = findViewById(R.id.adView);

        genderBtn = findViewById(R.id.imgButtonChange);
        // The toggle icon shows the gender that is not currently selected: MAN gives the female
        // icon, anything else the male icon.
        if(CommonUtilities.getSelectedGender(this.getBaseContext()) == DatabaseManager.Gender.MAN){
            genderBtn.setImageResource(R.drawable.icon_female);
        }else{
            genderBtn.setImageResource(R.drawable.icon_male);
        }

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                WeatherInfo.TempUnit tUnit = CommonUtilities.getSelectedTempUnit(this);
                Integer temp;
                final WeatherInfo weatherInfo = WeatherInfo.getInstance(this);
                if(extras.containsKey(CommonVariables.FORECAST_TWODAYS)){
                    // The index is the day's position in getForecastDays() and is read as the high
                    // temperature of that day.
                    Integer index = extras.getInt(CommonVariables.FORECAST_TWODAYS);
                    temp = weatherInfo.getForecastDays().get(index).getHigh();
                    // With Fahrenheit, 77 is shown as "77°F", but the description is built from
                    // the converted Celsius value, so the THI thresholds always see one scale.
                    if(tUnit == WeatherInfo.TempUnit.FARHENHEIT){
                        forecastTemp = temp + "\u00B0F";
                        forecastDesc = weatherInfo.generateTHIDescription(CommonUtilities.convertFarhenheitToCelsius(temp).floatValue());
                    }else{
                        forecastTemp = temp + "\u00B0C";
                        forecastDesc = weatherInfo.generateTHIDescription(temp.floatValue());
                    }

                    // Index 0 is labelled with the today string and any other index with the
                    // next-day string.
                    String datetime = index==0?getString(R.string.todayConditions):getString(R.string.nextDayConditions);
                    forecast.setCode(weatherInfo.getForecastDays().get(index).getCode());
                    forecast.setTemp(forecastTemp);
                    forecast.setText(weatherInfo.getForecastDays().get(index).getText());
                    forecast.setTime(datetime);

                    isNight = false;
                }else if(extras.containsKey(CommonVariables.FORECAST_HOURLY)){
                    Integer index = extras.getInt(CommonVariables.FORECAST_HOURLY);

                    // Lazily loads the hourly list from its cached file when the singleton has
                    // none in memory, for example after the process was recreated.
                    if(weatherInfo.getHourlyInfo() == null){
                        weatherInfo.addHourlyInfo(CommonUtilities.readDataFromFile(CommonVariables.getFullPath()+CommonVariables.getCachedHourlyData()));
                    }

                    if(weatherInfo.getHourlyInfo() != null){
                        // If the hourly list is still null after the cache read, the default empty
                        // forecast is kept and the temperature fields stay unset.
                        forecast = weatherInfo.getHourlyInfo().get(index);
                        temp = CommonUtilities.parseTemperature(forecast.getTemp());
                        if(tUnit == WeatherInfo.TempUnit.FARHENHEIT){
                            forecastTemp = temp + "\u00B0F";
                            forecastDesc = weatherInfo.generateTHIDescription(CommonUtilities.convertFarhenheitToCelsius(temp).floatValue());
                        }else{
                            forecastTemp = temp + "\u00B0C";
                            forecastDesc = weatherInfo.generateTHIDescription(temp.floatValue());
                        }
                    }

                    Date sunrise = weatherInfo.getSunrise();
                    Date sunset = weatherInfo.getSunset();

                    // Hourly times are 24-hour "HH:mm", parsed so they can be compared with sunrise
                    // and sunset. This is the only branch that can set isNight to true.
                    Date time = CommonUtilities.getDateFromString(forecast.getTime(), "HH:mm");
                    isNight = CommonUtilities.isNight(time, sunrise, sunset);
                }else if(extras.containsKey(CommonVariables.FORECAST_NEXTDAYS)){
                    Integer index = extras.getInt(CommonVariables.FORECAST_NEXTDAYS);

                    // Same lazy cache fallback as the hourly branch, using the next-days cache
                    // file.
                    if(weatherInfo.getNextDaysInfo() == null){
                        weatherInfo.addNextDaysInfo(CommonUtilities.readDataFromFile(CommonVariables.getFullPath()+CommonVariables.getCachedNextData()));
                    }

                    if(weatherInfo.getNextDaysInfo() != null){
                        forecast = weatherInfo.getNextDaysInfo().get(index);
                        temp = CommonUtilities.parseTemperature(forecast.getTemp());
                        if(tUnit == WeatherInfo.TempUnit.FARHENHEIT){
                            forecastTemp = temp + "\u00B0F";
                            forecastDesc = weatherInfo.generateTHIDescription(CommonUtilities.convertFarhenheitToCelsius(temp).floatValue());
                        }else{
                            forecastTemp = temp + "\u00B0C";
                            forecastDesc = weatherInfo.generateTHIDescription(temp.floatValue());
                        }
                    }

                    isNight = false;
                }

                // Rendering and the banner only happen with a forecast; a null entry taken from a
                // cached list closes the screen instead.
                if(forecast != null){
                    setClothesMatching();
                    CommonUtilities.loadBanner(this, adView);
                }else{
                    closeActivity();
                }
            }
        } catch (Exception e) {
            log.debug("Exception", e);
            closeActivity();
        }
    }

    /**
     * Can run repeatedly (refresh and gender change), and each run creates a new WardrobeMgr from
     * the current forecast and preferences.
     */
    private void setClothesMatching(){
        Typeface customFont = Typeface.createFromAsset(getAssets(), "segoe_script.ttf");

        TextView date = findViewById(R.id.wardrobeDate);
        date.setText(forecast.getTime());
        date.setTypeface(customFont);

        TextView temperature = findViewById(R.id.wardrobeTemperature);
        temperature.setText(forecastTemp);
        temperature.setTypeface(customFont);

        ImageView weatherIcon = findViewById(R.id.wardrobeIcon);
        // Icon resources are named from the condition code, so code 32 gives "yw_32";
        // getIdentifier returns 0 when no such drawable exists, which ends up in the URI as-is.
        String iconImage = "yw_"+forecast.getCode();
        String pkgName = this.getPackageName();
        weatherIcon.setImageURI(Uri.parse("android.resource://" + pkgName + "/"
                + getResources().getIdentifier(iconImage, "drawable", pkgName)));

        WardrobeMgr wardrobeMgr = new WardrobeMgr(forecast, this);

        // The map holds either an Integer drawable id or a String photo name per slot key,
        // consumed by showClosetElement.
        updateWardrobeLayout(wardrobeMgr.getImageIds());
    }

    @Override
    protected void onResume() {
        // The ad view is resumed before the superclass call; the null check covers a failure
        // before the view was looked up.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        log.debug("OnDestroy");
        // Child views are removed before destroy() so the ad view releases its content with the
        // activity.
        if(adView != null){
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
	public void onBackPressed() {
		closeActivity();
		super.onBackPressed();
	}

	private void closeActivity(){
		finish();
	}

    /**
     * Accepts the same value types as showClosetElement: an Integer drawable id or a String photo
     * name under the clothes folder with ".jpg" added. Any other type returns without showing a
     * dialog.
     */
    private void clothesZoomDialog(Object photo){
        Integer image = null;
        String imgPath = null;

        if(photo instanceof Integer) {
            image = (Integer)photo;
        }else if(photo instanceof String) {
            imgPath = CommonVariables.getMyClothesPath()+photo+".jpg";
        }else{
            return;
        }

        DatabaseManager.Gender gender = CommonUtilities.getSelectedGender(this);
        // The title follows the gender currently saved in preferences, not the one in effect when
        // the images were drawn.
        String title = gender == DatabaseManager.Gender.MAN?getString(R.string.menswear):getString(R.string.ladieswear);

        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_zoom);
        // Cancelable, so back or an outside tap also closes it, besides the button.
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.dialogTitle);
        txtTitle.setText(title);

        Button btnOk = dialog.findViewById(R.id.dialogButtonCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageView = dialog.findViewById(R.id.dialogImage);
        if(image != null) {
            imageView.setImageResource(image);
        }else if (imgPath  != null){
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // view empty.
            Bitmap bmp  = BitmapFactory.decodeFile(imgPath,null);
            imageView.setImageBitmap(bmp);
        }

        dialog.show();
    }

    /**
     * Keys must match those WardrobeMgr puts in the map; a missing key gives null, which hides
     * that slot. A null map leaves all views unchanged.
     */
    private void updateWardrobeLayout(HashMap<String,Object> images){
        try {
            if(images != null) {
                // SHOES
                showClosetElement(images.get("shoes"), shoes);

                // SOCKS
                showClosetElement(images.get("socks"), socks);

                // BOTTOM WEAR
                showClosetElement(images.get("bottomWear"), bottomWear);

                // UNDERWEAR
                showClosetElement(images.get("underWear"), underWear);

                // TOPWEAR
                showClosetElement(images.get("topWear"), topWear);

                // JACKET
                showClosetElement(images.get("jacket"), jacket);

                // NECK ACCESSORIES
                showClosetElement(images.get("accessory_neck"), neckAcc);

                // HANDS ACCESSORIES
                showClosetElement(images.get("accessory_hands"), handsAcc);

                // HEAD ACCESSORIES
                showClosetElement(images.get("accessory_head"), headAcc);

                // RAIN ACCESSORIES
                showClosetElement(images.get("accessory_rain"), rainAcc);

                // SUN ACCESSORIES
                showClosetElement(images.get("accessory_sun"), sunAcc);
            }
        }catch (Exception e){
            log.debug("Exception", e);
        }
    }

    /**
     * A non-null item is made visible and clickable even if it is neither Integer nor String; then
     * only the earlier image remains. Null uses INVISIBLE, so the slot keeps its space in the
     * layout.
     */
    private void showClosetElement(final Object item, final ImageView view){
        if(item != null){
            if(item instanceof Integer) {
                view.setImageResource((Integer) item);
            }else if(item instanceof String) {
                view.setImageBitmap(BitmapFactory.decodeFile(CommonVariables.getMyClothesPath()+item+".jpg", null));
            }
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured item, not the view's current image, is passed to the zoom
                    // dialog.
                    clothesZoomDialog(item);
                }
            });
        }else{
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void onBackClick(View view) {
        closeActivity();
    }

    /**
     * Recomputes the outfit for the same forecast; temperature and description strings are not
     * recalculated.
     */
    public void onRefreshWardrobeClick(View view) {
		setClothesMatching();
    }

    public void onChangeWardrobeClick(View view) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Writes "1" when the current choice is MAN and "0" otherwise, and sets the icon the same
        // way onCreate does for the resulting selection.
        if(CommonUtilities.getSelectedGender(this.getBaseContext()) == DatabaseManager.Gender.MAN){
            editor.putString("pref_gender", "1");
            genderBtn.setImageResource(R.drawable.icon_male);
        }else{
            editor.putString("pref_gender", "0");
            genderBtn.setImageResource(R.drawable.icon_female);
        }
        // commit() stores the change before setClothesMatching re-reads the gender through
        // WardrobeMgr.
        editor.commit();
        setClothesMatching();
    }

    /**
     * Sends the values computed in onCreate; isNight is only true for an hourly forecast after
     * sunset or before sunrise.
     */
    public void onShareClick(View view) {
        CommonUtilities.firebaseEvent("share", this);
        Intent intent = new Intent(this, ShareWardrobeActivity.class);
        intent.putExtra("temperature", forecastTemp);
        intent.putExtra("description", forecastDesc);
        intent.putExtra("datetime", forecast.getTime());
        intent.putExtra("code", forecast.getCode());
        intent.putExtra("isNight", isNight);
        startActivity(intent);
    }
}
