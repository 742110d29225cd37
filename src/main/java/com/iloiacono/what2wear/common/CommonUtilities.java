/*
 * Collects static helpers shared across the app: reading the user's choices from the default
 * SharedPreferences into enums, converting and formatting temperatures, speeds and dates, picking
 * icons, colours and backgrounds for weather conditions, file and bitmap I/O, and launching ads,
 * analytics events, notifications, services, share and bug-report intents. Several helpers build
 * on others. formatTemperature asks getSelectedTempUnit for the unit, and both ad loaders call
 * getSelectedGender and getSelectedLocation to fill personalised requests. GetRemoteImage,
 * sendLogs, saveBitmap and extractLogToFile read and write files under
 * CommonVariables.getFullPath(), which acts as a shared cache and log folder. Many methods catch
 * exceptions, log them at debug level and return a default, null or empty value instead of
 * throwing, so callers must check what they get back.
 */
package main.java.com.iloiacono.what2wear.common;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.java.com.iloiacono.what2wear.PermissionsActivity;
import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.SplashScreenActivity;
import main.java.com.iloiacono.what2wear.custom.GlobalNotificationBuilder;
import main.java.com.iloiacono.what2wear.database.DatabaseManager;
import main.java.com.iloiacono.what2wear.model.My_Clothes;
import main.java.com.iloiacono.what2wear.services.LocationService;
import main.java.com.iloiacono.what2wear.services.UpdateService;
import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;
import main.java.com.iloiacono.what2wear.weather.WeatherInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own beyond the logger; every member is static, so the methods can be
 * called from any thread or component without an instance.
 */
public class CommonUtilities {
    private static final Logger log = LoggerFactory.getLogger(CommonUtilities.class);

    public enum ResultCode {
        OK,
        CONNECTION_ERROR,
        ALREADY_UPDATED,
        NO_DATA_AVAILABLE,
        GENERIC_ERROR,
        DOWNLOADING,
    }

    /**
     * Creates a new thread on every call and starts it before returning it, so the caller may join
     * it or ignore it. An exception thrown by the runnable ends only that thread and is not
     * reported back to the caller.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    /**
     * Returns a remote image and keeps a PNG copy in the app folder so the same image can still be
     * shown offline. The cache file is named after the last path segment of the URL. When the
     * device is online it downloads, writes the cache copy and returns the downloaded drawable.
     * When offline, or when the download fails with an IOException, it loads the cached copy
     * instead, which gives null if nothing was cached yet. A malformed URL or any other failure
     * returns null.
     */
    public static Drawable GetRemoteImage(String URL, Context context) {
        try {
            String link = null;
            Uri uri = Uri.parse(URL);
            File file = new File("" + uri);
            // Wrapping the URI in a File only serves to take its last segment: a URL ending in
            // /img/sun.png gives sun.png, appended directly to the full path, so that path must
            // end with a separator.
            link = CommonVariables.getFullPath() + file.getName();
            if (isOnline(context)) {
                Drawable img = Drawable.createFromStream((InputStream) fetch(URL), "src");
                Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
                FileOutputStream out = new FileOutputStream(link);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                return img;
            } else
                return Drawable.createFromPath(link);
        } catch (MalformedURLException e) {
            log.debug("Exception", e);
            return null;
        } catch (IOException e) {
            log.debug("Exception", e);
            // Rebuilds the cache path the same way as the try block, because the link variable
            // there is out of scope, and falls back to whatever copy an earlier online call left.
            String link = null;
            Uri uri = Uri.parse(URL);
            File file = new File("" + uri);
            link = CommonVariables.getFullPath() + file.getName();
            return Drawable.createFromPath(link);
        } catch (Exception e) {
            log.debug("Exception", e);
            return null;
        }
    }

    public static int GetImageResourceId(Integer weatherId, Integer iconSetId, Context context) {
        int resId = 0;
        // The stored icon-set string is parsed before the try block, so a non-numeric preference
        // value throws NumberFormatException out of this method rather than returning 0.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        if (iconSetId == null)
            iconSetId = Integer.parseInt(SP.getString(Preferences.PREF_ICON_SET, Preferences.DEF_ICON_SET));
        String packageName = context.getPackageName();
        try {
            String[] icons = context.getResources().getStringArray(R.array.pref_icons_array);
            // Indices at or past the length of the built-in array refer to icon sets in the
            // additional package. With an array of 4 entries, set 5 becomes set 1 there, but only
            // when the pro licence is unlocked.
            if (iconSetId >= icons.length) {
                if (LicenseChecker.isProUnlocked(context)) {
                    packageName = CommonVariables.getAdditionalpackage();
                    iconSetId = iconSetId - icons.length;
                } else {
                    log.debug("GetImageFromResource - cannot find additional package!");
                    iconSetId = 0;
                    // Without the licence the choice is reset to set 0 and written back with
                    // commit, so the next call and the settings screen both see the built-in set.
                    SharedPreferences.Editor edit = SP.edit();
                    edit.putString(Preferences.PREF_ICON_SET, iconSetId.toString());
                    edit.commit();
                }
            }
            Context packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            // Icon resources are looked up by name, for example set 2 and weather id 800 give
            // "yw2_800" in the drawable folder of the chosen package. getIdentifier returns 0 when
            // no such resource exists, and 0 is also returned after any exception.
            String iconRessource = "yw" + iconSetId + "_" + weatherId;
            resId = packageContext.getResources().getIdentifier(iconRessource, "drawable", packageName);
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return resId;
    }

    //This returns a URI that points to a resource in your package.
    public static Uri GetResourceURI(Integer resource, Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resource);
    }

    /**
     * Same lookup as GetImageResourceId, but it returns an android.resource URI that names the
     * package that holds the icon, which may be the additional package. Only NameNotFoundException
     * is caught here, so other failures propagate. When the icon is missing, the URI ends in /0.
     */
    public static Uri GetResourceURI(Integer weatherId, Integer iconSetId, Context context) {
        int resId = 0;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        if (iconSetId == null)
            iconSetId = Integer.parseInt(SP.getString(Preferences.PREF_ICON_SET, Preferences.DEF_ICON_SET));
        String packageName = context.getPackageName();
        try {
            String[] icons = context.getResources().getStringArray(R.array.pref_icons_array);
            if (iconSetId >= icons.length) {
                if (LicenseChecker.isProUnlocked(context)) {
                    packageName = CommonVariables.getAdditionalpackage();
                    iconSetId = iconSetId - icons.length;
                } else {
                    log.warn("GetResourceURI - cannot find additional package!");
                    iconSetId = 0;
                    SharedPreferences.Editor edit = SP.edit();
                    edit.putString(Preferences.PREF_ICON_SET, iconSetId.toString());
                    edit.commit();
                }
            }
            Context packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            String iconRessource = "yw" + iconSetId + "_" + weatherId;
            resId = packageContext.getResources().getIdentifier(iconRessource, "drawable", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            log.debug("Exception", e);
        }
        return Uri.parse("android.resource://" + packageName + "/" + resId);
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI built from the row id. If no row matches, it inserts a new row for an existing
     * file and returns the URI from the insert. For a file that does not exist it returns null.
     * The cursor is closed on both the found and not-found paths.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null)
            cursor.close();
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Scales to a height given in density-independent units while keeping the aspect ratio. For
     * example, newHeight 100 on a density-2 screen gives h = 200, and a 400x800 photo then gets w
     * = 200 * 400 / 800 = 100.
     */
    private static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        int h = (int) (newHeight * densityMultiplier);
        int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

        photo = Bitmap.createScaledBitmap(photo, w, h, true);

        return photo;
    }

    // Opens the given URL and returns its content object.
    private static Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        return url.getContent();
    }

    /**
     * Writes data to a path relative to the external storage root, replacing any existing content.
     * path and file are joined as plain strings, so path must end with a separator. The folder is
     * created only when the target file is missing, and any failure is only logged.
     */
    public static void saveDataToFile(String data, String path, String file) {
        try {
            log.debug("saveDataToFile: " + path + file);
            File sdCard = Environment.getExternalStorageDirectory();
            File outFile = new File(sdCard, path + file);
            if (!outFile.exists()) {
                File dir = new File(sdCard, path);
                if (!dir.exists())
                    dir.mkdirs();
            }
            FileWriter fw = new FileWriter(outFile, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.close();
            fw.close();
        } catch (Exception e) {
            log.debug("Exception", e);
        }
    }

    /**
     * Takes an absolute path, unlike saveDataToFile, and joins the lines with one space each,
     * keeping a trailing space: a file holding "a" and "b" on two lines yields "a b ". Line breaks
     * are therefore lost. Returns null when the file cannot be opened or read.
     */
    public static String readDataFromFile(String file) {
        String data;
        try {
            log.debug("readDataFromFile: " + file);
            InputStream inputStream;
            File f = new File(file);
            inputStream = new FileInputStream(f);
            String result = "";
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                result += receiveString + " ";
            }
            bufferedReader.close();
            data = result;
        } catch (Exception e) {
            log.debug("Exception", e);
            data = null;
        }
        return data;
    }

    /**
     * roundingMode is a legacy BigDecimal rounding-mode constant, for example 2 = ROUND_CEILING and 4 =
     * ROUND_HALF_UP. The conversions below all pass ROUND_CEILING.
     */
    public static Float round(double d, int decimalPlace, int roundingMode) {
        // new BigDecimal(d) works on the exact binary value, so with ROUND_CEILING any tiny excess
        // moves the result up: round(3.01, 1, ROUND_CEILING) gives 3.1. The scaled value is then
        // narrowed to float.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, roundingMode);
        return bd.floatValue();
    }

    /**
     * The mode is ROUND_HALF_UP: 2.5 -> 3 and -2.5 -> -3, so halves round away from zero.
     */
    public static Integer round(double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * Checks whether an active network connection is available
     */
    public static boolean isOnline(Context mContext) {
        // getActiveNetworkInfo is null when no network is active, and that short-circuits to false
        // before isConnected is called.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Subtracts 273.15 in float arithmetic without rounding, so 300 K becomes about 26.85 with
     * float noise in the last digits.
     */
    public static Float convertKelvinToCelsius(Float f) {
        return f - (float) 273.15;
    }

    /**
     * Example: 21.3 °C gives 1.8 * 21.3 + 32 = 70.34, which the ceiling turns into 70.4.
     */
    public static Float convertCelsiusToFarhenheit(Float f) {
        // The mode is BigDecimal.ROUND_CEILING, so the result is rounded up to one decimal. new
        // BigDecimal(double) keeps the exact binary value, so a float a hair above a tenth rounds
        // up to the next tenth.
        return round(1.8f * f + 32, 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Multiplies by a float close to 5/9, then rounds up to one decimal: 70 °F gives 38 *
     * 0.5555556 = 21.11, reported as 21.2.
     */
    public static Float convertFarhenheitToCelsius(Float f) {
        return round((f - 32) * (float) 0.5555556, 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Integer variant using Math.round, which rounds halves toward positive infinity: 21 °C gives
     * 69.8, returned as 70.
     */
    public static Integer convertCelsiusToFarhenheit(Integer f) {
        return Math.round(1.8f * f + 32);
    }

    /**
     * 70 °F gives 21.11, returned as 21. Math.round rounds a negative half such as -20.5 up to
     * -20.
     */
    public static Integer convertFarhenheitToCelsius(Integer f) {
        return Math.round((f - 32) * (float) 0.5555556);
    }

    /**
     * Ceiling to one decimal: 3.33 m/s gives 11.988 km/h, returned as 12.0.
     */
    public static Float convertMpsToKmh(Float f) {
        return round(3.6f * f, 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Uses 0.278 instead of the exact 1/3.6, and the ceiling then adds up: 36 km/h gives 10.008,
     * returned as 10.1.
     */
    public static Float convertKmhToMps(Float f) {
        return round(0.278f * f, 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * 10 km/h gives 6.21 mph, which the ceiling turns into 6.3.
     */
    public static Float convertKmhToMph(Float f) {
        return round(0.621f * f, 1, BigDecimal.ROUND_CEILING);
    }

    /**
     * Night means strictly before sunrise or strictly after sunset, so both boundary instants
     * count as day. A null now gives false, but with a non-null now a null sunrise or sunset
     * throws from compareTo. All three are full dates, so they must fall on the same day, which
     * getDateFromString ensures for time-only strings.
     */
    public static Boolean isNight(Date now, Date sunrise, Date sunset) {
        Boolean night = false;
        if (now != null && (now.compareTo(sunrise) < 0 || now.compareTo(sunset) > 0))
            night = true;
        return night;
    }

    /**
     * Parses with the US locale so AM/PM markers and month names read the same on every device. On
     * failure it returns the current date and time, not null, and callers cannot tell the two
     * cases apart.
     */
    public static Date getDateFromString(String date, String format) {
        Date out = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(date));
            // A time-only pattern parses to the epoch date, so today's year, month and day are
            // copied in: "06:15 AM" with "hh:mm a" becomes 06:15 today. equalsIgnoreCase also
            // matches "HH:mm".
            if (format.equalsIgnoreCase("hh:mm a") || format.equalsIgnoreCase("hh:mm")) {
                Calendar now = Calendar.getInstance();
                cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            }
            out = cal.getTime();
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return out;
    }

    /**
     * Formats with the device's default locale. A null date makes setTime throw, and the catch
     * then returns an empty string.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String s = new String();
        try {
            Calendar myDate = Calendar.getInstance();
            myDate.setTime(date);
            s = simpleDateFormat.format(myDate.getTime());
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return s;
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" timestamp and returns only its hour and minute in 24-hour
     * form, so a timestamp at 18:30:00 gives "18:30". Unparsable input gives an empty string.
     */
    public static String formatTime(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String s = new String();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Calendar myDate = Calendar.getInstance();
            myDate.setTime(sdf.parse(str));
            s = simpleDateFormat.format(myDate.getTime());
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return s;
    }

    /**
     * format describes the input, while the output always follows "EEE d MMM" in the default
     * locale, such as a short weekday, the day and a short month. Parse failures give an empty
     * string.
     */
    public static String formatDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        String s = new String();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            Calendar myDate = Calendar.getInstance();
            myDate.setTime(sdf.parse(date));
            s = simpleDateFormat.format(myDate.getTime());
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return s;
    }

    /**
     * Splits on degree signs and slashes and returns the first piece that trims to an integer:
     * "12° / 20°" splits into "12", " " and " 20" and yields 12. If no piece parses, as with "--°"
     * or an empty string, the result is 0. A null string throws.
     */
    public static Integer parseTemperature(String s) {
        Integer temp = 0;
        String[] temperatures = s.split("[°/]");
        for (int i = 0; i < temperatures.length; i++) {
            try {
                temp = Integer.valueOf(temperatures[i].trim());
                break;
            } catch (NumberFormatException ignored) {
            }
        }
        return temp;
    }

    /**
     * Converts space-separated temperatures from the unit given by fahrenheitUnit to the unit
     * chosen in the settings, converting only when the two differ. For example, "12 20" stored in
     * Celsius with Fahrenheit selected becomes "54°F / 68°F". Every token gets the selected unit's
     * suffix, even one that failed to parse.
     */
    public static String formatTemperature(String s, Boolean fahrenheitUnit, Context context) {
        StringBuilder out = new StringBuilder();
        Boolean fah = false;
        String[] temperatures = s.split("[ ]");
        if (getSelectedTempUnit(context) == WeatherInfo.TempUnit.FARHENHEIT)
            fah = true;
        for (int i = 0; i < temperatures.length; i++) {
            try {
                // Every character but digits and the minus sign is removed, so "-5°" is read as
                // -5. An empty token from a double space fails to parse and becomes "--".
                Integer temp = Integer.valueOf(temperatures[i].trim().replaceAll("[^\\d-]", ""));
                if (!fahrenheitUnit && fah)
                    temp = convertCelsiusToFarhenheit(temp);
                else if (fahrenheitUnit && !fah)
                    temp = convertFarhenheitToCelsius(temp);
                // The separator goes only before the second token, so a third value is appended
                // with no separator. A failed second token prints "--" without it as well, as in
                // "12°C--°C".
                if (i == 1)
                    out.append(" / ");
                out.append(temp);
            } catch (NumberFormatException ignored) {
                out.append("--");
            }
            if (fah)
                out.append("°F");
            else
                out.append("°C");
        }
        return out.toString();
    }

    /**
     * Picks the preference key that matches the selected location mode: the two manual modes read
     * their own city keys, and every other mode reads the automatically found city. Returns an
     * empty string if reading fails.
     */
    public static String getSelectedCity(Context context) {
        String city = new String();
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            city = new String();
            WeatherInfo.Location s = CommonUtilities.getSelectedLocation(context);
            if (s == WeatherInfo.Location.MANUAL_1)
                city = SP.getString(Preferences.PREF_MAN_CITY_1, Preferences.DEF_MAN_CITY);
            else if (s == WeatherInfo.Location.MANUAL_2)
                city = SP.getString(Preferences.PREF_MAN_CITY_2, Preferences.DEF_MAN_CITY);
            else
                city = SP.getString(Preferences.PREF_AUTO_CITY, Preferences.DEF_AUTO_CITY);
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return city;
    }

    /**
     * The location preference is stored as a numeric string. "0", "1" and "2" map to AUTOMATIC,
     * MANUAL_1 and MANUAL_2, while any other number and any unparsable value give AUTOMATIC.
     */
    public static WeatherInfo.Location getSelectedLocation(Context context) {
        WeatherInfo.Location loc = WeatherInfo.Location.AUTOMATIC;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_LOCATION, Preferences.DEF_LOCATION)));
            switch (s) {
                case 0:
                    loc = WeatherInfo.Location.AUTOMATIC;
                    break;
                case 1:
                    loc = WeatherInfo.Location.MANUAL_1;
                    break;
                case 2:
                    loc = WeatherInfo.Location.MANUAL_2;
                    break;
                default:
                    loc = WeatherInfo.Location.AUTOMATIC;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return loc;
    }

    /**
     * "1" selects WOMAN. "0", any other number and any unparsable value give MAN.
     */
    public static DatabaseManager.Gender getSelectedGender(Context context) {
        DatabaseManager.Gender gender = DatabaseManager.Gender.MAN;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_GENDER, Preferences.DEF_GENDER)));
            switch (s) {
                case 0:
                    gender = DatabaseManager.Gender.MAN;
                    break;
                case 1:
                    gender = DatabaseManager.Gender.WOMAN;
                    break;
                default:
                    gender = DatabaseManager.Gender.MAN;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return gender;
    }

    /**
     * "0", "1" and "2" map to DEFAULT, MY_CLOTHES and ALL. Any other number or any parse failure
     * gives DEFAULT.
     */
    public static DatabaseManager.Closet getSelectedCloset(Context context) {
        DatabaseManager.Closet closet = DatabaseManager.Closet.DEFAULT;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_CLOSET, Preferences.DEF_CLOSET)));
            switch (s) {
                case 0:
                    closet = DatabaseManager.Closet.DEFAULT;
                    break;
                case 1:
                    closet = DatabaseManager.Closet.MY_CLOTHES;
                    break;
                case 2:
                    closet = DatabaseManager.Closet.ALL;
                    break;
                default:
                    closet = DatabaseManager.Closet.DEFAULT;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return closet;
    }

    /**
     * "0" to "2" map to COLD, NORMAL and HOT. There is no default branch, so other numbers keep
     * the initial NORMAL, as does a parse failure.
     */
    public static WeatherInfo.PersonalFeel getSelectedPersonalFeel(Context context) {
        WeatherInfo.PersonalFeel personalFeel = WeatherInfo.PersonalFeel.NORMAL;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            int s = Integer.parseInt(SP.getString(Preferences.PREF_PERSONAL_FEEL, Preferences.DEF_PERSONAL_FEEL));
            switch (s) {
                case 0:
                    personalFeel = WeatherInfo.PersonalFeel.COLD;
                    break;
                case 1:
                    personalFeel = WeatherInfo.PersonalFeel.NORMAL;
                    break;
                case 2:
                    personalFeel = WeatherInfo.PersonalFeel.HOT;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return personalFeel;
    }

    /**
     * Every stored value, including a parse failure, yields OPEN_WEATHER_MAP.
     */
    public static WeatherForecastProvider.Provider getSelectedProvider(Context context) {
        WeatherForecastProvider.Provider provider = WeatherForecastProvider.Provider.OPEN_WEATHER_MAP;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_PROVIDER, Preferences.DEF_PROVIDER)));
            switch (s) {
                case 0:
                    provider = WeatherForecastProvider.Provider.OPEN_WEATHER_MAP;
                    break;
                case 1:
                    provider = WeatherForecastProvider.Provider.OPEN_WEATHER_MAP;
                    break;
                default:
                    provider = WeatherForecastProvider.Provider.OPEN_WEATHER_MAP;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return provider;
    }

    public static WeatherInfo.TempUnit getSelectedTempUnit(Context context) {
        WeatherInfo.TempUnit tempUnit = WeatherInfo.TempUnit.CELSIUS;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_TEMPERATURE_UNIT, Preferences.DEF_TEMPERATURE_UNIT)));//default value
            switch (s) {
                case 0:
                    tempUnit = WeatherInfo.TempUnit.CELSIUS;
                    break;
                case 1:
                    tempUnit = WeatherInfo.TempUnit.FARHENHEIT;
                    break;
                default:
                    tempUnit = WeatherInfo.TempUnit.CELSIUS;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return tempUnit;
    }

    public static WeatherInfo.SpeedUnit getSelectedSpeedUnit(Context context) {
        WeatherInfo.SpeedUnit speedUnit = WeatherInfo.SpeedUnit.KMH;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_SPEED_UNIT, Preferences.DEF_SPEED_UNIT)));
            switch (s) {
                case 0:
                    speedUnit = WeatherInfo.SpeedUnit.KMH;
                    break;
                case 1:
                    speedUnit = WeatherInfo.SpeedUnit.MPH;
                    break;
                default:
                    speedUnit = WeatherInfo.SpeedUnit.KMH;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return speedUnit;
    }

    /**
     * The preference holds minutes, and the result is in milliseconds: 180, 360 and 720 become 3,
     * 6 and 12 hours, and 0 stays 0. An unknown number falls back to 3 hours, but an unparsable
     * value leaves the initial 0 because the catch skips the switch.
     */
    public static long getSelectedUpdateInterval(Context context) {
        long interval = 0;
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
            Integer s = (Integer.parseInt(SP.getString(Preferences.PREF_WIDGET_UPDATE, Preferences.DEF_WIDGET_UPDATE)));
            switch (s) {
                case 0:
                    interval = 0;
                    break;
                case 180:
                    interval = 10800000L;
                    break;
                case 360:
                    interval = 21600000L;
                    break;
                case 720:
                    interval = 43200000L;
                    break;
                default:
                    interval = 10800000L;
                    break;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return interval;
    }

    /**
     * Requests a new banner only once CommonVariables holds a consent status; with none, the view
     * keeps whatever it had. The "npa" extra is "1" only for NON_PERSONALIZED, so any other status
     * sends "0".
     */
    public static void loadBanner(Activity activity, AdView adView) {
        log.debug("Reloading new adMob banner");
        ConsentStatus consentStatus = CommonVariables.getConsentStatus();
        if (consentStatus != null) {
            try {
                String npa;
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    npa = "1";
                } else {
                    npa = "0";
                }
                Bundle extras = new Bundle();
                extras.putString("npa", npa);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                // Targeting data is added only for PERSONALIZED consent. Gender always comes from
                // the settings, while the device location is added only when the app is in
                // automatic location mode.
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    if (CommonUtilities.getSelectedGender(activity) == DatabaseManager.Gender.MAN)
                        builder.setGender(AdRequest.GENDER_MALE);
                    else
                        builder.setGender(AdRequest.GENDER_FEMALE);
                    if (CommonUtilities.getSelectedLocation(activity) == WeatherInfo.Location.AUTOMATIC)
                        builder.setLocation(LocationService.getLocation());
                }
                adView.loadAd(builder.build());
            } catch (Exception e) {
                log.debug("Exception", e);
            }
        }
    }

    /**
     * Always returns the new ad object, even when consent is unknown and no ad unit or request was
     * set. Loading runs asynchronously, and its outcome reaches only the log through the listener,
     * so the caller gets an ad that is not yet loaded.
     */
    public static InterstitialAd loadInterstitial(Context context) {
        log.debug("Loading adMob InterstitialAd");
        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        try {
            ConsentStatus consentStatus = CommonVariables.getConsentStatus();
            if (consentStatus != null) {
                mInterstitialAd.setAdUnitId(CommonVariables.getMyAdUnitId());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        log.debug("onInterstitialAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int code) {
                        // getAdErrorReason turns the numeric failure code into readable text, and
                        // gives an empty string for codes it does not list.
                        String message = String.format("onInterstitialAdFailedToLoad (%s)", getAdErrorReason(code));
                        log.debug(message);
                    }

                    @Override
                    public void onAdClosed() {
                        log.debug("onInterstitialAdClosed");
                    }
                });
                // Builds the same consent extras and targeting as loadBanner, so the two must be
                // changed together.
                String npa;
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    npa = "1";
                } else {
                    npa = "0";
                }
                Bundle extras = new Bundle();
                extras.putString("npa", npa);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    if (CommonUtilities.getSelectedGender(context) == DatabaseManager.Gender.MAN)
                        builder.setGender(AdRequest.GENDER_MALE);
                    else
                        builder.setGender(AdRequest.GENDER_FEMALE);
                    if (CommonUtilities.getSelectedLocation(context) == WeatherInfo.Location.AUTOMATIC)
                        builder.setLocation(LocationService.getLocation());
                }
                mInterstitialAd.loadAd(builder.build());
            }
        } catch (Exception e) {
            log.debug("Exception", e);
        }
        return mInterstitialAd;
    }

    /**
     * The shorter overloads forward to the four-argument forms with null type and value. The
     * Activity and Context versions behave the same.
     */
    public static void firebaseEvent(final String str_event, final Activity activity) {
        firebaseEvent(str_event, null, null, activity);
    }

    public static void firebaseEvent(final String str_event, final Context context) {
        firebaseEvent(str_event, null, null, context);
    }

    public static void firebaseEvent(final String str_event, final String str_type, final Activity activity) {
        firebaseEvent(str_event, str_type, null, activity);
    }

    public static void firebaseEvent(final String str_event, final String str_type, final Context context) {
        firebaseEvent(str_event, str_type, null, context);
    }

    /**
     * A null type or value is left out of the bundle rather than stored as null, so the event
     * carries only the parameters given. Any failure is logged and swallowed.
     */
    public static void firebaseEvent(final String str_event, final String str_type, final String str_value, final Activity activity) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            if (str_type != null)
                bundle.putString("type", str_type);
            if (str_value != null)
                bundle.putString("value", str_value);
            mFirebaseAnalytics.logEvent(str_event, bundle);
        } catch (Exception e) {
            log.debug("Exception", e);
        }
    }

    public static void firebaseEvent(final String str_event, final String str_type, final String str_value, final Context context) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            if (str_type != null)
                bundle.putString("type", str_type);
            if (str_value != null)
                bundle.putString("value", str_value);
            mFirebaseAnalytics.logEvent(str_event, bundle);
        } catch (Exception e) {
            log.debug("Exception", e);
        }
    }

    /**
     * Dumps logcat into the trace file, gathers whichever of the log, its rotated ".1" copy, the
     * trace and the three cached weather files exist, and hands them to Zip together with ZIP_FILE
     * at the external storage root. It then opens a mail intent addressed to the developer
     * address, with app version and Android release in the body. Failures are only printed.
     */
    public static void sendLogs(final Context context) {
        try {
            extractLogToFile(context);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String ZIP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + CommonVariables.getZipfile();

            //create ArrayList to  hold path
            String[] filePaths;
            ArrayList<String> paths = new ArrayList<>();
            String logFile = CommonVariables.getFullPath() + CommonVariables.getLogfile();
            String logFile1 = CommonVariables.getFullPath() + CommonVariables.getLogfile() + ".1";
            String traceLogFile = CommonVariables.getFullPath() + CommonVariables.getLogfile() + ".trace";
            String mXmlWeatherFile = CommonVariables.getFullPath() + CommonVariables.getCachedXmlData();
            String mHourlyWeatherFile = CommonVariables.getFullPath() + CommonVariables.getCachedHourlyData();
            String mNextWeatherFile = CommonVariables.getFullPath() + CommonVariables.getCachedNextData();
            if (new File(logFile).exists())
                paths.add(logFile);
            if (new File(logFile1).exists())
                paths.add(logFile1);
            if (new File(traceLogFile).exists())
                paths.add(traceLogFile);
            if (new File(mXmlWeatherFile).exists())
                paths.add(mXmlWeatherFile);
            if (new File(mHourlyWeatherFile).exists())
                paths.add(mHourlyWeatherFile);
            if (new File(mNextWeatherFile).exists())
                paths.add(mNextWeatherFile);
            // With no files the mail is sent as plain text without an attachment. Otherwise the
            // zip is exposed through the FileProvider authority, and the read grant lets the mail
            // app open it.
            if (paths.size() > 0) {
                filePaths = new String[paths.size()];
                new Zip(paths.toArray(filePaths), ZIP_FILE);
                Uri zipUri = FileProvider.getUriForFile(context, "com.iloiacono.what2wear.provider", new File(ZIP_FILE));
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, zipUri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setType("application/zip");
            } else
                emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CommonVariables.getDeveloperMail()});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.bugReportTitle));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name) +
                    " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n" +
                    "Android " + Build.VERSION.RELEASE + "\n\n" + context.getString(R.string.bugReportComment));
            // On API 15 and above the type is cleared and a mailto selector is set, so only mail
            // apps are offered while the original intent, with its attachment, is what gets
            // delivered. Older releases show a plain chooser instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                emailIntent.setType(null);
                Intent mailSelector = new Intent(Intent.ACTION_SENDTO);
                mailSelector.setData(Uri.parse("mailto:?to=" + CommonVariables.getDeveloperMail()));
                emailIntent.setSelector(mailSelector);
                context.startActivity(emailIntent);
            } else {
                Intent openInChooser = Intent.createChooser(emailIntent, context.getString(R.string.bugReportSelect));
                openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openInChooser);
            }
            // The trace file is removed after the mail app starts, so each report holds a fresh
            // dump and old dumps do not pile up.
            deleteFile(traceLogFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a missing file. The result of delete is ignored, so a file that cannot be
     * removed stays in place without notice.
     */
    public static void deleteFile(String file) {
        try {
            File mFile = new File(file);
            if (mFile.exists()) {
                mFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes three header lines (Android release, device, app version) before the raw logcat
     * output, replacing any earlier trace file. "(null)" stands in for the version when the
     * package lookup fails.
     */
    private static void extractLogToFile(Context context) {
        // Dumps logcat to the trace file; on API 15 and below the output is filtered to the app's own tags.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
        }

        String model = Build.MODEL;
        // Adds the manufacturer only when the model string does not already start with it, so the
        // device line never repeats the maker's name.
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;
        String logFile = CommonVariables.getFullPath() + CommonVariables.getLogfile() + ".trace";
        File file = new File(logFile);
        FileWriter out = null;
        InputStreamReader reader = null;
        try {
            String logCatArgs;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                logCatArgs = "logcat -d -v time " + context.getPackageName() + ":v dalvikvm:v System.err:v *:s";
            else
                logCatArgs = "logcat -d -v time";
            Process process = Runtime.getRuntime().exec(logCatArgs);
            reader = new InputStreamReader(process.getInputStream());
            out = new FileWriter(file);
            out.write("Android version: " + Build.VERSION.RELEASE + "\n");
            out.write("Device: " + model + "\n");
            out.write("App version: " + (info == null ? "(null)" : info.versionName) + "\n");
            // Copies the process output in chunks of up to 10000 characters until read returns -1,
            // which happens after "-d" makes logcat exit once the buffer is dumped.
            final char[] buffer = new char[10000];
            do {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1)
                    break;
                out.write(buffer, 0, n);
            } while (true);
            reader.close();
            out.close();
        } catch (IOException e) {
            try {
                if (out != null)
                    out.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e1) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the text to an absolute path, creating missing parent folders and replacing any
     * existing file. Returns false and shows a generic error toast on failure. A bare file name
     * with no parent makes getParentFile null, which ends up in that same failure path.
     */
    public static boolean backupToFile(String backupText, String newFileName, final Context context) {
        try {
            File newFile = new File(newFileName);
            // the app's folder exists only once something was cached there
            newFile.getParentFile().mkdirs();
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(newFile));
                bw.write(backupText);
            } finally {
                if (bw != null) {

                    bw.close();
                }
            }
            return true;
        } catch (Exception e) {
            log.debug("Exception", e);
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Reads one item per line in the form "image;category;color". For example, "shirt.png;3;7"
     * sets the image name, category 3 and color 7, and extra fields are ignored. A malformed line
     * is logged and skipped alone. Returns a list, possibly empty, or null with a toast when the
     * file is missing or cannot be read.
     */
    public static List<My_Clothes> importBackupFile(String backupFileName, final Context context) {
        List<My_Clothes> clothesArrayList = new ArrayList<>();
        try {
            //handle file not existing or not readable, etc.
            FileReader file = new FileReader(backupFileName);
            BufferedReader reader = new BufferedReader(file);
            String line = "";
            while ((line = reader.readLine()) != null) {
                try {
                    String[] fields = line.split(";");
                    My_Clothes clothes = new My_Clothes();
                    clothes.setImage_name(fields[0]);
                    clothes.setCategory_id(Integer.parseInt((fields[1])));
                    clothes.setColor_id(Integer.parseInt(fields[2]));
                    clothesArrayList.add(clothes);
                } catch (Exception e) {
                    log.debug("Exception", e);
                }
            }
            reader.close();
            return clothesArrayList;
        } catch (FileNotFoundException e) {
            log.debug("Exception", e);
            Toast.makeText(context, context.getString(R.string.noBackupFile), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            log.debug("Exception", e);
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Bands are open at the bottom and closed at the top, so a value on a boundary takes the
     * colder band: 15 gives light blue (153, 204, 255) while 15.1 gives pale yellow. Anything
     * above 30, and NaN, which fails every comparison, gets the last colour.
     */
    public static int getTemperatureColor(float curTemp) {
        int color;
        if (curTemp <= -40)
            color = Color.rgb(0, 51, 153);
        else if (-40 < curTemp && curTemp <= -20)
            color = Color.rgb(0, 102, 204);
        else if (-20 < curTemp && curTemp <= -10)
            color = Color.rgb(0, 131, 215);
        else if (-10 < curTemp && curTemp <= -1.8)
            color = Color.rgb(0, 153, 255);
        else if (-1.8 < curTemp && curTemp <= 13)
            color = Color.rgb(62, 154, 222);
        else if (13 < curTemp && curTemp <= 15)
            color = Color.rgb(153, 204, 255);
        else if (15 < curTemp && curTemp <= 20)
            color = Color.rgb(255, 255, 153);
        else if (20 < curTemp && curTemp <= 26.5)
            color = Color.rgb(255, 153, 51);
        else if (26.5 < curTemp && curTemp <= 30)
            color = Color.rgb(255, 121, 75);
        else
            color = Color.rgb(255, 51, 0);
        return color;
    }

    /**
     * Copies a bundled asset of the same name into the app's database folder. An existing database
     * is kept unless force is true. Returns true when the database was already there or the copy
     * finished, and false on an I/O failure.
     */
    public static boolean copyDatabaseFromAssets(Context context, String databaseFileName, boolean force) {
        File databaseFile = context.getDatabasePath(databaseFileName);
        if (databaseFile.exists() && !force) {
            // We already have the database. nothing to do.
            return true;
        }
        // Copying into a ".temp" file first and renaming only after the full copy means an
        // interrupted copy never leaves a truncated file under the real database name. On failure
        // the temp file is deleted.
        File tmp = context.getDatabasePath(databaseFileName + ".temp");
        tmp.getParentFile().mkdirs();
        try {
            InputStream inputStream = context.getAssets().open(databaseFileName);
            OutputStream outputStream = new FileOutputStream(tmp);
            final byte[] buffer = new byte[1024];
            int c;
            while ((c = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, c);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            tmp.renameTo(context.getDatabasePath(databaseFileName));
            return true;
        } catch (IOException e) {
            if (tmp.exists()) {
                tmp.delete();
            }
            return false;
        }
    }

    public static int getDimenValue(int dimenId, Context context) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Decodes a picture file and scales it so at least one side falls below 450 pixels while
     * keeping roughly the aspect ratio. Returns null on any failure, including running out of
     * memory.
     */
    public static Bitmap decodeBitmap(File file, Context context) {
        Bitmap bitmap;
        BitmapFactory.Options o;

        try {
            o = new BitmapFactory.Options();
            // A bounds-only pass reads the image size without allocating pixels, so the target
            // size can be worked out cheaply before the full decode.
            o.inJustDecodeBounds = true;
            o.inDither = false;            //Disable Dithering mode
            o.inPurgeable = true;        //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o.inInputShareable = true;    //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future

            FileInputStream bounds = new FileInputStream(file);
            BitmapFactory.decodeStream(bounds, null, o);
            bounds.close();

            // Example: 4000x3000 shrinks to 2666x2000, 1777x1333, 1184x888, 789x592, 526x394 and
            // 350x262, then stops because 350 / 1.5 and 262 / 1.5 are both under 300. Images with
            // both sides under 450 keep their size.
            int reqWidth = o.outWidth;
            int reqHight = o.outHeight;
            // Shrink by 1.5 until both sides would fall below 300
            while ((reqWidth / 1.5) >= 300 || (reqHight / 1.5) >= 300) {
                reqWidth = (int) (reqWidth / 1.5);
                reqHight = (int) (reqHight / 1.5);
            }

            o.inDither = false;            //Disable Dithering mode
            o.inPurgeable = true;        //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o.inInputShareable = true;

            try {
                FileInputStream image = new FileInputStream(file);
                // The second pass decodes at full resolution and only then scales, so peak memory
                // depends on the original size, which is why OutOfMemoryError is caught just
                // below.
                Bitmap realImage = BitmapFactory.decodeStream(image, null, null);
                image.close();
                System.out.println(" IW " + reqWidth);
                System.out.println("IHH " + reqHight);
                bitmap = Bitmap.createScaledBitmap(realImage, reqWidth, reqHight, true);
            } catch (OutOfMemoryError e) {
                log.debug("Exception", e);
                System.gc();
                bitmap = null;
            } catch (FileNotFoundException e) {
                log.debug("Exception", e);
                bitmap = null;
            }
        } catch (Exception e) {
            log.debug("Exception", e);
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Reads one byte at a time until the end of the stream and decodes the bytes with the platform
     * default charset. The stream is not closed here, so the caller still owns it. Returns an
     * empty string on an I/O error.
     */
    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            log.debug("Exception", e);
            return "";
        }
    }

    /**
     * Draws the view into a bitmap of its current size, so the view must already be laid out. A
     * zero width or height makes createBitmap throw.
     */
    public static Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into the app folder, creating the folder if needed and replacing an
     * older file of the same name. The file is returned even when writing failed, so it may be
     * missing or incomplete.
     */
    public static File saveBitmap(Bitmap bitmap, final String filename) {
        String BITMAP_PATH = CommonVariables.getFullPath();
        File path = new File(BITMAP_PATH);
        path.mkdirs();
        File outputFile = new File(path, filename);
        try {
            FileOutputStream outStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputFile;
    }

    /**
     * Shares a screenshot of the view. The image is saved under a fixed name, so each share
     * overwrites the previous one, and is exposed through the FileProvider authority. The chooser
     * is built around a mailto intent with the image attached, and matching social apps are added
     * to it as extra entries.
     */
    public static void shareContent(View v, Activity activity) {
        Bitmap myBitmap = CommonUtilities.screenShot(v);
        File saveFile = saveBitmap(myBitmap, "what2wear." + "png");
        Uri imageUri = FileProvider.getUriForFile(activity, "com.iloiacono.what2wear.provider", saveFile);
        Resources resources = activity.getResources();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SENDTO);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(resources.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_email_subject));
        shareIntent.setType("message/rfc822");
        shareIntent.setData(Uri.parse("mailto:"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(shareIntent, resources.getString((R.string.share_chooser_text)));
        // This intent only serves to find the apps that accept shared images; those apps are then
        // filtered by package name below.
        Intent fbShare = new Intent(Intent.ACTION_SEND);
        fbShare.setType("image/jpeg");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(fbShare, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Only apps whose package name contains one of these fixed fragments get an entry.
            // Each one receives its own explicit send intent with the image, a read grant, the
            // social text and its own label and icon.
            if (packageName.contains("com.skype.raider") || packageName.contains("com.instagram.android") || packageName.contains("com.twitter.android")
                    || packageName.contains("com.whatsapp") || packageName.contains("android.talk") || packageName.contains("google.android.apps.plus")
                    || packageName.contains("com.facebook.katana")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_social) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The broadcast goes out before the chooser opens, so listeners are told a share started
        // even if the user then cancels.
        activity.sendBroadcast(new Intent("com.iloiacono.what2wear.ACTION_CONTENT_SHARE"));
        activity.startActivity(chooser);
    }

    /**
     * Picks the sky background for the condition and the time of day. RAINING uses the same image
     * by day and night. At night only STORMING and RAIN_PROBABILITY have their own images and all
     * else gets the plain night image. By day CLOUDY has no case and so falls to the default
     * clear-sky image.
     */
    public static Drawable getBackground(WeatherInfo mWeatherInfo, Boolean isNight, final Context mContext) {
        Drawable backgroundImage;
        WeatherInfo.Condition condition = mWeatherInfo.getWeatherCondition();
        if (isNight)
            switch (condition) {
                case STORMING:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_temporale_notte);
                    break;
                case RAINING:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_pioggia);
                    break;
                case RAIN_PROBABILITY:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_nuvoloso_notte);
                    break;
                case CLEAR:
                case SNOWING:
                case CLOUDY:
                case OTHER:
                default:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_notte);
                    break;
            }
        else
            switch (condition) {
                case STORMING:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_temporale);
                    break;
                case RAINING:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_pioggia);
                    break;
                case RAIN_PROBABILITY:
                case OTHER:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_nuvoloso);
                    break;
                case SNOWING:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_neve);
                    break;
                case CLEAR:
                default:
                    backgroundImage = mContext.getResources().getDrawable(R.drawable.background_sereno);
                    break;
            }
        return backgroundImage;
    }

    /**
     * The ground image follows the same split. Rain and storms share the rain ground at any hour,
     * snow shows the snow ground only by day, and everything else uses the normal ground by day or
     * the night ground after dark.
     */
    public static Drawable getFloorBackground(WeatherInfo mWeatherInfo, Boolean isNight, final Context mContext) {
        Drawable floorImage;
        WeatherInfo.Condition condition = mWeatherInfo.getWeatherCondition();
        if (isNight)
            switch (condition) {
                case STORMING:
                case RAINING:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_rain);
                    break;
                case CLEAR:
                case RAIN_PROBABILITY:
                case SNOWING:
                case CLOUDY:
                case OTHER:
                default:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_night);
                    break;
            }
        else
            switch (condition) {
                case STORMING:
                case RAINING:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_rain);
                    break;
                case RAIN_PROBABILITY:
                case OTHER:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_normal);
                    break;
                case SNOWING:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_snow);
                    break;
                case CLEAR:
                default:
                    floorImage = mContext.getResources().getDrawable(R.drawable.ground_normal);
                    break;
            }
        return floorImage;
    }

    public static boolean get24HourMode(final Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so calls with the same action reuse one
     * PendingIntent and refresh its extras, while different actions give separate ones. On Android
     * O and later, when the app is not in the foreground, it targets a foreground-service start so
     * the system allows UpdateService to run.
     */
    public static PendingIntent getPendingIntent(final Context c, String action) {
        Intent intent = new Intent(action);
        PendingIntent result;
        intent.setClass(c, UpdateService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonVariables.isAppInForeground()) {
            result = PendingIntent.getForegroundService(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            result = PendingIntent.getService(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return result;
    }

    /**
     * Starts the service from a new background thread using the same foreground rule as
     * getPendingIntent. A service started with startForegroundService must then call
     * startForeground within the platform's time limit.
     */
    public static void startService(final Class classToStart, final String action, final Context context) {
        CommonUtilities.performOnBackgroundThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, classToStart);
                intent.setAction(action);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonVariables.isAppInForeground())
                    context.startForegroundService(intent);
                else
                    context.startService(intent);
            }
        });
    }

    /**
     * Synchronous version of the method above, for callers that already built the intent,
     * including its extras.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonVariables.isAppInForeground())
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Builds an expanded-text reminder notification whose tap reopens SplashScreenActivity in a
     * fresh task. A tileId of -1 means no large icon, and any other value must be a drawable
     * resource id. The builder is handed to GlobalNotificationBuilder before build is called.
     */
    public static Notification GetNotification(String title, String message, int tileId, Context mContext) {
        Log.d("ContentValues", "generateNotification");
        String channel = CreateNotificationChannel(mContext);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message).setBigContentTitle(title);
        Intent restoreIntent = new Intent(mContext, SplashScreenActivity.class);
        restoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, restoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(mContext, channel);
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(builder);
        return builder.setStyle(bigTextStyle).setContentTitle(title).setContentText(message)
                .setSmallIcon(R.drawable.icon_closet)
                .setLargeIcon(tileId != -1 ? BitmapFactory.decodeResource(mContext.getResources(), tileId) : null)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL).setColor(ContextCompat.getColor(mContext, R.color.white))
                .setCategory(NotificationCompat.CATEGORY_REMINDER).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }

    /**
     * On Android O and later it registers the low-importance channel, with vibration off and
     * public lock-screen visibility, and returns its id. Registering an existing id again does not
     * change the settings the user has made. Below O it returns null, and the builder then uses no
     * channel.
     */
    private static String CreateNotificationChannel(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = CommonVariables.getChannelId();
            CharSequence name = mContext.getString(R.string.app_name);
            NotificationChannel androidChannel;
            androidChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(androidChannel);
            return id;
        }
        return null;
    }

    /**
     * Below Android M permissions are granted at install time, so the method returns true without
     * checking. When a permission is missing and startActivity is true, PermissionsActivity is
     * opened with the permission type and the follow-up action as extras.
     */
    public static boolean checkPermission(Activity activity, int permissionType, Integer action, boolean startActivity) {
        boolean requested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // REQUEST_CODE_STORAGE_PERMISSION checks storage, REQUEST_CODE_LOCATION_PERMISSION checks location, and any other value checks both.
            switch (permissionType) {
                case CommonVariables.REQUEST_CODE_STORAGE_PERMISSION:
                    requested = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    break;
                case CommonVariables.REQUEST_CODE_LOCATION_PERMISSION:
                    requested = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    break;
                default:
                    requested = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    break;
            }
            if (!requested && startActivity) {
                //Android 6 permissions management
                Intent permissionIntent = new Intent(activity, PermissionsActivity.class);
                permissionIntent.putExtra("com.iloiacono.what2wear.extra.permission.type", permissionType);
                permissionIntent.putExtra("com.iloiacono.what2wear.extra.permission.action", action);
                activity.startActivityForResult(permissionIntent, CommonVariables.ACTIVITY_CODE_PERMISSION);
            }
        }
        // This reports the state before any request. The outcome of PermissionsActivity arrives
        // later through onActivityResult with request code ACTIVITY_CODE_PERMISSION.
        return requested;
    }

    public static String getAdErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "";
        }
    }
}
