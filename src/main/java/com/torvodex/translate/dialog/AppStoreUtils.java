/*
 * Package-level helpers that build a Play Store details link for a package, wrap the app's own
 * link in a view intent, and check whether a package is installed.
 */
package com.torvodex.translate.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.List;

final class AppStoreUtils {

    static Uri buildPlayStoreUri(String appPackage) {
        if (appPackage == null) {
            return null;
        }

        return Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);
    }

    static Intent createRateIntent(Context context) {
        // If the package name were null, the intent would carry no data URI.
        return new Intent(Intent.ACTION_VIEW, buildPlayStoreUri(context.getPackageName()));
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        // Scans the whole installed list with no flags, and the name must match exactly.
        final List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo app : installedApplications) {
            if (app.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
