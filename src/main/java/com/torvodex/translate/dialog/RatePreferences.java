/*
 * Stores the rating prompt's answers in a private SharedPreferences file: a boolean agreement flag
 * and the time of the last remind-later click.
 */
package com.torvodex.translate.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Date;

final class RatePreferences {

    static SharedPreferences getRatePrefs(Context context) {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    static void setAgreedToRate(Context context, boolean isAgree) {
        Editor editor = getRatePrefsEditor(context);

        editor.putBoolean("android_rate_is_agree_show_dialog", isAgree);
        // apply writes in the background and returns at once.
        editor.apply();
    }

    static Editor getRatePrefsEditor(Context context) {
        return getRatePrefs(context).edit();
    }

    static void saveRemindTime(Context context) {
        Editor editor = getRatePrefsEditor(context);

        editor.remove("android_rate_remind_interval");
        // The value is milliseconds since the epoch, stored under a key named as an interval.
        editor.putLong("android_rate_remind_interval", new Date().getTime());
        editor.apply();
    }
}
