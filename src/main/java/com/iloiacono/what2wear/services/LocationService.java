/*
 * Obtains one network-based location fix and passes it to UpdateService as a rounded "lat,lon"
 * string with the ACTION_CHANGE_LOCATION action. A START command registers locationListenerNetwork
 * for a single update unless it is already registered. Its callback, or the last passive location
 * when the network provider is off, goes through updateLocation, which also stores the fix and
 * coordinates in static fields read by the static getters. If neither is available, it shows a
 * dialog on the context given to setActivityContext, which has to be called beforehand. A STOP
 * command removes the listener and clears the registered flag.
 */
package main.java.com.iloiacono.what2wear.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import java.math.BigDecimal;

import main.java.com.iloiacono.what2wear.R;
import main.java.com.iloiacono.what2wear.common.CommonUtilities;
import main.java.com.iloiacono.what2wear.common.CommonVariables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationService extends Service {
    private static final Logger log = LoggerFactory.getLogger(LocationService.class);

    /**
     * Static, so the dialog context, the registered flag, the location manager and the last fix
     * are shared by every instance and outlive a single command.
     */
    private static Context mActivityContext;
    private static boolean isRegistered = false;

    private static LocationService instance;
    private static Location mLocation;

    protected static LocationManager locationManager;

    private static String coordinates;

    private static final long DEFAULT_MIN_TIME = 1000 * 60 * 15; // 15 min
    private static final long DEFAULT_MIN_DISTANCE = 3 * 1000; // 3 km

    public static Location getLocation() {
        return mLocation;
    }
    public static void setLocation(Location l) {
        mLocation = l;
    }
    public boolean isRegistered() {
        return isRegistered;
    }
    public static String getCoordinates() {
        return coordinates;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public static LocationService GetInstance(Context context) {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 the service runs in the foreground, with the app's notification, only while
        // it handles the command, and leaves the foreground again at the end.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) //API 26 - O
            startForeground(CommonVariables.getNotificationId(), CommonUtilities.GetNotification(getString(R.string.app_name), getString(R.string.notificationContent),-1,this));
        try {
            if ("com.iloiacono.what2wear.ACTION_START_SERVICE".equals(intent.getAction())) {
                // Skipping when already registered keeps repeated START commands from adding the
                // listener more than once.
                if (!isRegistered())
                    startListener();
            }
            else if ("com.iloiacono.what2wear.ACTION_STOP_SERVICE".equals(intent.getAction())) {
                stopListener();
            }
        }
        catch (Exception e) {
            log.debug("Exception: ",e);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) //API 26 - O
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    private void startListener() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // getting network status
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isNetworkEnabled) {

                    log.debug("Registering to Network listener...");
                    // A null looper means the callback runs on the looper of the calling thread,
                    // here the main thread that runs onStartCommand.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListenerNetwork, null);
                    isRegistered = true;
                }
                // Only the network provider is asked for a fresh fix; when it is off, the passive
                // provider's last known location is used as it is.
                if (!isNetworkEnabled) {
                    // fall back to the last known passive location, otherwise ask the user to enable location
                    log.debug("No provider found!");
                    Location l = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (l != null) {
                        updateLocation(l);
                    } else {
                        showSettingsAlert();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stopListener() {

        if (locationManager != null) {
            if (isRegistered()) {
                log.debug("Unregistering from listener...");
                // Remove the listener you previously added
                locationManager.removeUpdates(locationListenerNetwork);
                // Cleared only after the listener is removed, so a later START registers again.
                isRegistered = false;
            }
        }
    }

    public LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            log.debug("onLocationChanged");
            updateLocation(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    private void updateLocation(Location location) {
        setLocation(location);
        // Latitude is rounded at scale 3 and longitude at scale 2, both half-down, and the two are
        // joined with a comma. The same string is kept for getCoordinates and sent as the
        // "location" extra.
        coordinates = CommonUtilities.round(location.getLatitude(),3,BigDecimal.ROUND_HALF_DOWN) + "," + CommonUtilities.round(location.getLongitude(), 2, BigDecimal.ROUND_HALF_DOWN);
        log.debug("onLocationChanged: " + coordinates);
        Intent intent = new Intent(this, UpdateService.class);
        intent.setAction("com.iloiacono.what2wear.ACTION_CHANGE_LOCATION");
        intent.putExtra("location", coordinates);
        // UpdateService's ACTION_CHANGE_LOCATION branch downloads the weather for this string on a
        // background thread.
        CommonUtilities.startService(this,intent);
    }

    public void showSettingsAlert() {
        try
        {
            // The dialog is built on the context from setActivityContext, and any failure building
            // or showing it is caught and logged below.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivityContext);

            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.gps_not_found));

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.activate_gps));

            // On pressing Settings button
            alertDialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivityContext.startActivity(intent);
                }
            });

            // on pressing cancel button
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sends the EVENT_INFO_CANCEL broadcast through the activity context
                    // before closing the dialog.
                    Intent cancelIntent = new Intent("com.iloiacono.what2wear.EVENT_INFO_CANCEL");
                    mActivityContext.sendBroadcast(cancelIntent);
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.debug("Exception: " + e.getMessage());
        }
    }

    public static void setActivityContext(Context context) {
        mActivityContext = context;
    }
}
