/*
 * Explains which permission groups the app needs, requests them when the user confirms, then
 * reports back to the activity that started it. The caller passes a permission type choosing
 * location, storage or both, plus an action code. That code is echoed in the result intent whether
 * the user grants, taps Exit or presses back.
 */
package main.java.com.iloiacono.what2wear;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import main.java.com.iloiacono.what2wear.common.CommonVariables;

public class PermissionsActivity extends AppCompatActivity {

    // 1 = storage, 2 = storage and location, 3 = location
    int mPermissionType = CommonVariables.REQUEST_CODE_ALL;
    Integer mAction = null;
    RelativeLayout storageLayout;
    RelativeLayout locationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        storageLayout = findViewById(R.id.storageLayout);
        locationLayout = findViewById(R.id.locationLayout);

        // Without extras, nothing is shown or hidden until the user confirms; the type then stays
        // REQUEST_CODE_ALL and mAction stays null.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            mPermissionType = extras.getInt("com.iloiacono.what2wear.extra.permission.type");
            // Bundle.getInt returns 0 for a missing key, so once extras exist mAction is never
            // null, even when no action was sent.
            mAction =  extras.getInt("com.iloiacono.what2wear.extra.permission.action");

            checkPermissions(false);
        }
    }

    /**
     * Called with false to lay out the screen and with true on confirm. Below Android 6 there are
     * no runtime permissions, so nothing is shown, hidden or requested.
     */
    private void checkPermissions(boolean requestPermissions)
    {
        List<String> permissions = new ArrayList<>();
        String[] permissionArray = {};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(mPermissionType == CommonVariables.REQUEST_CODE_LOCATION_PERMISSION || mPermissionType == CommonVariables.REQUEST_CODE_ALL)
            {
                locationLayout.setVisibility(View.VISIBLE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            else
                locationLayout.setVisibility(View.GONE);

            if(mPermissionType == CommonVariables.REQUEST_CODE_STORAGE_PERMISSION || mPermissionType == CommonVariables.REQUEST_CODE_ALL)
            {
                storageLayout.setVisibility(View.VISIBLE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            else
                storageLayout.setVisibility(View.GONE);

            if (requestPermissions == true)
                requestPermissions(permissions.toArray(permissionArray), mPermissionType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Success needs at least one result, with every result granted; an empty array, as when
        // the request is interrupted, counts as refused. A refusal leaves the screen open, so the
        // user can confirm again or exit.
        boolean permissionGranted = grantResults.length > 0;
        for (int result : grantResults)
            permissionGranted &= result == PackageManager.PERMISSION_GRANTED;

        if (permissionGranted)
        {
            // Permission done
            Intent returnIntent = new Intent();
            if(mAction != null)
                returnIntent.putExtra("com.iloiacono.what2wear.extra.permission.action", mAction);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        if(mAction != null)
            returnIntent.putExtra("com.iloiacono.what2wear.extra.permission.action", mAction);
        setResult(Activity.RESULT_CANCELED, returnIntent);

        super.onBackPressed();
    }

    public void onConfirmClick(View view)
    {
        checkPermissions(true);
    }

    public void onExitClick(View view)
    {
        Intent returnIntent = new Intent();
        if(mAction != null)
            returnIntent.putExtra("com.iloiacono.what2wear.extra.permission.action", mAction);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }
}
