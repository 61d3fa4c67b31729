/*
 * Reads versionName and versionCode from the PackageManager entry for this app's own package. When
 * that lookup throws NameNotFoundException, it falls back to the BuildConfig constants.
 */
package br.com.alnerel.dataserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Version of the installed package, as its manifest gives it. */
public class VersaoApp {

    /**
     * Flags 0 asks only for the basic PackageInfo, and both getters share this lookup.
     */
    private static PackageInfo pacote(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String versionName(Context context) {
        try {
            return pacote(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    public static int versionCode(Context context) {
        try {
            return pacote(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_CODE;
        }
    }
}
