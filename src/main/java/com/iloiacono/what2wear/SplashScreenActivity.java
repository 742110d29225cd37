package main.java.com.iloiacono.what2wear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen and steps out of the back stack. Notifications and widget
 * taps come back through here too.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, What2WearActivity.class));
        finish();
    }
}
