/*
 * Keeps an icons-unlocked flag in SecurePreferences under "icons_unlocked" and asks a separate
 * unlocker package to verify the license. The check starts that package's CheckLicenseActivity for
 * a result with request code CommonVariables.ACTIVITY_CODE_LICENSE, so the answer reaches the
 * calling activity's onActivityResult.
 */
package main.java.com.iloiacono.what2wear.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class LicenseChecker {

    private static final String unlockerPkgName = CommonVariables.getAdditionalpackage();
    private static final String CHECK_CODE = CommonVariables.getCheckCode();

    public static String getCheckCode() {
        return CHECK_CODE;
    }

    public static String getUnlockerPkgName() {
        return unlockerPkgName;
    }

    public static boolean isProUnlocked(Context context) {
        return new SecurePreferences(context).getBoolean("icons_unlocked", Preferences.DEF_ICONS_UNLOCKED);
    }

    public static void setProUnlocked(Context context, boolean value) {
        new SecurePreferences(context).edit().putBoolean("icons_unlocked", value).commit();
    }

    public static void CheckLicense(Activity activity, boolean skipAutoCheck) {

        // Any exception is swallowed, such as ActivityNotFoundException when the unlocker package
        // is absent, and then the caller gets no result callback at all.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // unflattenFromString expands the leading dot, so the target class is the unlocker
            // package name followed by ".CheckLicenseActivity".
            intent.setComponent(ComponentName.unflattenFromString(unlockerPkgName + "/.CheckLicenseActivity"));

            intent.putExtra("w2w.unlock.check.code", CHECK_CODE);
            intent.putExtra("w2w.unlock.check.mode", skipAutoCheck);
            activity.startActivityForResult(intent, CommonVariables.ACTIVITY_CODE_LICENSE);

        } catch (Exception ex) { }
    }

    /**
     * Sends the same request as CheckLicense with the mode extra fixed to false, plus an online
     * flag set to true.
     */
    public static void ForceCheckLicense(Activity activity) {

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString(unlockerPkgName + "/.CheckLicenseActivity"));

            intent.putExtra("w2w.unlock.check.code", CHECK_CODE);
            intent.putExtra("w2w.unlock.check.mode", false);
            intent.putExtra("w2w.unlock.check.online", true);
            activity.startActivityForResult(intent, CommonVariables.ACTIVITY_CODE_LICENSE);

        } catch (Exception ex) { }
    }
}
