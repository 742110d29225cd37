/*
 * Holds the app's process-wide constants and mutable state in static fields: intent request codes,
 * action and extra names, storage paths, ad and license strings, notification ids, and flags such
 * as the foreground state and the shared forecast provider. Other classes share these values only
 * through the static getters and setters, so every component in the process sees the same value.
 * None of the mutable state survives a process restart. The paths are computed once, when the
 * class loads.
 */
package main.java.com.iloiacono.what2wear.common;

import android.os.Environment;

import com.google.ads.consent.ConsentStatus;

import java.io.File;

import main.java.com.iloiacono.what2wear.weather.WeatherForecastProvider;

public class CommonVariables {

    // Intent action codes
    public static final int ACTION_ACTIVATE_LOCATION = 1;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;
    public static final int REQUEST_CODE_ALL = 2;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 3;
    public static final int REQUEST_CODE_GALLERY = 4;
    public static final int REQUEST_CODE_TAKE_PICTURE = 5;
    public static final int REQUEST_CODE_TEMPLATE_SELECTION = 6;
    public static final int REQUEST_CODE_DISPLAY_IMAGE = 7;

    // Intent activity codes
    public static final int ACTIVITY_CODE_PERMISSION = 18;
    /**
     * LicenseChecker passes this to startActivityForResult, so the license result comes back to
     * the calling activity with request code 33.
     */
    public static final int ACTIVITY_CODE_LICENSE = 33;

    // Intent extra codes
    public static final String EXTRA_PERMISSION_TYPE = "com.example.what2wear.extra.permission.type";
    public static final String EXTRA_PERMISSION_ACTION = "com.example.what2wear.extra.permission.action";

    // Intent action names
    public static final String ACTION_START_SERVICE = "com.example.what2wear.ACTION_START_SERVICE";
    public static final String ACTION_STOP_SERVICE = "com.example.what2wear.ACTION_STOP_SERVICE";
    public static final String ACTION_REFRESH_WARDROBE = "com.example.what2wear.ACTION_REFRESH_WARDROBE";
    public static final String ACTION_REFRESH = "com.example.what2wear.ACTION_REFRESH";
    public static final String ACTION_NOTIFY = "com.example.what2wear.ACTION_NOTIFY";
    public static final String ACTION_CHANGE_LOCATION = "com.example.what2wear.ACTION_CHANGE_LOCATION";
    public static final String ACTION_CONTENT_SHARE = "com.example.what2wear.ACTION_CONTENT_SHARE";

    public static final String APPWIDGET_REFRESH = "com.example.what2wear.APPWIDGET_REFRESH";
    public static final String APPWIDGET_CLICK = "com.example.what2wear.APPWIDGET_CLICK";
    public static final String APPWIDGET_ALARM = "com.example.what2wear.APPWIDGET_ALARM";

    public static final String NOTIFICATION_ALARM_CHANGE ="com.example.what2wear.NOTIFICATION_ALARM_CHANGE";
    public static final String NOTIFICATION_ALARM_START ="com.example.what2wear.NOTIFICATION_ALARM_START";
    public static final String NOTIFICATION_ALARM_STOP ="com.example.what2wear.NOTIFICATION_ALARM_STOP";
    public static final String UPDATE_ALARM_START ="com.example.what2wear.UPDATE_ALARM_START";
    public static final String UPDATE_ALARM_STOP ="com.example.what2wear.UPDATE_ALARM_STOP";

    public static final String EVENT_DATA_REQUEST = "com.example.what2wear.EVENT_DATA_REQUEST";
    public static final String EVENT_INFO_UPDATED = "com.example.what2wear.EVENT_INFO_UPDATED";
    public static final String EVENT_INFO_CANCEL = "com.example.what2wear.EVENT_INFO_CANCEL";
    public static final String EVENT_DOWNLOAD_STARTED = "com.example.what2wear.EVENT_DOWNLOAD_STARTED";

    // System broadcast actions
    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    /**
     * These system action values equal the platform's own strings for the widget update, widget
     * enabled and user present broadcasts, so comparing an incoming action with them matches those
     * system broadcasts.
     */
    public static final String APPWIDGET_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    public static final String USER_PRESENT = "android.intent.action.USER_PRESENT";

    // Forecast options
    public static final String FORECAST_HOURLY = "w2w.forecast.hourly";
    /**
     * These string keys are separate from the ForecastType enum below; nothing in this class maps
     * one to the other.
     */
    public static final String FORECAST_TWODAYS = "w2w.forecast.twodays";
    public static final String FORECAST_NEXTDAYS = "w2w.forecast.nextDays";

    /**
     * The value starts and ends with the platform separator, so with '/' it is "/What2Wear/", and
     * FULL_PATH can append it directly to the storage root.
     */
    private static final String DIR_PATH = File.separatorChar + "What2Wear" + File.separatorChar;
    /**
     * Environment.getExternalStorageDirectory() is read once, during class initialization, and the
     * resulting string is fixed for the rest of the process.
     */
    private static final String FULL_PATH = Environment.getExternalStorageDirectory() + DIR_PATH;
    /**
     * Ends with a separator, so a file name can be appended directly to get a path inside the
     * myclothes folder.
     */
    private static final String MY_CLOTHES_PATH = FULL_PATH + File.separatorChar + "myclothes" + File.separatorChar;
    /**
     * Null until What2WearApplication.onCreate sets it, and read back unchanged through
     * getProvider.
     */
    private static WeatherForecastProvider provider;
    /**
     * getPublisherIds returns this array object itself, not a copy.
     */
    private static final String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
    private static boolean checkIcons = false;

    /**
     * Each of these flags starts false when the class loads and only changes through its setter.
     */
    private static boolean pendingNotification = false;
    /**
     * Null means no consent status has been stored yet in this process.
     */
    private static ConsentStatus consentStatus = null;
    private static boolean forceBannerReload = false;
    private static boolean forceInterstitialReload = false;
    /**
     * Written by What2WearApplication: true in onCreate and on ON_START, false on ON_STOP.
     */
    private static boolean appInForeground = false;
    /**
     * These three have getters but no setters, so code outside this class can only read their
     * initial values.
     */
    private static String CHANNEL_ID = "W2W-CHANNEL";
    private static int NOTIFICATION_ID = 15489;
    private static int NOTIFICATION_ALARM_ID = 15490;
    public static int getNotificationId() { return NOTIFICATION_ID; }
    public static int getNotificationAlarmId() { return NOTIFICATION_ALARM_ID; }
    public static String getChannelId() { return CHANNEL_ID; }

    /**
     * A reload flag stays set until some caller clears it with the matching setter; nothing in
     * this class resets it.
     */
    public static boolean isForceBannerReload() {
        return forceBannerReload;
    }

    public static void setForceBannerReload(boolean forceBannerReload) {
        CommonVariables.forceBannerReload = forceBannerReload;
    }

    public static boolean isForceInterstitialReload() {
        return forceInterstitialReload;
    }

    public static void setForceInterstitialReload(boolean forceInterstitialReload) {
        CommonVariables.forceInterstitialReload = forceInterstitialReload;
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus consentStatus) {
        CommonVariables.consentStatus = consentStatus;
    }

    public static String[] getPublisherIds() {
        return publisherIds;
    }

    public static String getDirPath() {
        return DIR_PATH;
    }

    public static String getFullPath() {
        return FULL_PATH;
    }

    public static String getMyClothesPath() {
        return MY_CLOTHES_PATH;
    }

    public static WeatherForecastProvider getProvider() { return provider; }

    /**
     * Replaces the shared provider for every later getProvider caller; passing null clears it.
     */
    public static void setProvider(WeatherForecastProvider p) { provider = p; }

    public static boolean isPendingNotification() {
        return pendingNotification;
    }

    public static void setPendingNotification(boolean pendingNotification) {
        CommonVariables.pendingNotification = pendingNotification;
    }

    public static boolean isCheckIcons() {
        return checkIcons;
    }

    public static void setCheckIcons(boolean checkIcons) {
        CommonVariables.checkIcons = checkIcons;
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    public static void setAppInForeground(boolean appInForeground) {
        CommonVariables.appInForeground = appInForeground;
    }

    /**
     * LicenseChecker copies this package name into a static field when it loads and uses it to
     * address the unlocker's license activity.
     */
    public static String getAdditionalpackage() {
        return additionalPackage;
    }

    public static String getCachedHourlyData() {
        return cachedHourlyData;
    }

    public static String getCachedNextData() {
        return cachedNextData;
    }

    public static String getCachedXmlData() {
        return cachedXmlData;
    }

    /**
     * LicenseChecker sends this value as the "w2w.unlock.check.code" intent extra.
     */
    public static String getCheckCode() {
        return checkCode;
    }

    public static String getDatabasefile() {
        return databaseFile;
    }

    public static String getDeveloperMail() {
        return developerMail;
    }

    public static String getLogfile() {
        return logFile;
    }

    public static String getMyAdUnitId() {
        return MY_AD_UNIT_ID;
    }

    public static String getZipfile() {
        return zipFile;
    }

    /**
     * These are declared after their getters, but as static final Strings set from literals they
     * are compile-time constants. So the getters return them even while another class's static
     * initializer is running.
     */
    private static final String additionalPackage = "com.example.what2wear.icons";
    private static final String cachedHourlyData = "hourly";
    private static final String cachedNextData = "next";
    private static final String cachedXmlData = "data";
    private static final String checkCode = "YOUR_CHECK_CODE";
    private static final String databaseFile = "database.backup";
    private static final String developerMail = "developer@mail.example";
    private static final String logFile = "w2w.txt";
    private static final String zipFile = "w2wLogs.zip";
    private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Declaration order fixes ordinal() and values() order, from NOW at 0 to TWO_DAYS at 3.
     */
    public enum ForecastType {
        NOW, HOURLY, NEXT_DAYS, TWO_DAYS
    }
}
