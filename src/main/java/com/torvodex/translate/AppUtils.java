/*
 * Gathers static helpers used across the app: plural labels chosen from string resources by the
 * device language, string and boolean reads and writes on private SharedPreferences files
 * ("Settings", "PhrasebookSettings", "LangSettings"), lookups in language string arrays whose
 * entries have the form "a:b", part-of-speech display names and a network check. Callers pass in a
 * Context, and no method keeps it. The two static counters are mutable state that other classes
 * read and update directly.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvodex.translate.pro.R;

import java.util.Locale;

/**
 * Класс вспомогательных, часто используемых методов
 */

public class AppUtils {

    /**
     * WordlistFragment passes this to the adapter's updateCounts together with the item count.
     */
    public static int visibleCount = 2;
    /**
     * WordlistFragment increments this for every translation it adds, both rows from a database
     * load and new results; this class never resets it.
     */
    public static int addedCount = 0;

    // метод, определяющий правильную форму подписи в зависимости от числа и языка пользователя
    public static String getPhraseLabel(Context appContext, int number) {
        // Only the language part of the default locale is used, so every region variant of a
        // language picks the same branch; languages other than the four below get an empty string.
        String userLanguage = Locale.getDefault().getLanguage();

        switch (userLanguage) {
            case "uk":    // украинский
                // Slavic rule: 1, 21 and 101 take the One form but 11 does not; e.g. 21 gives 21 %
                // 10 = 1 and 21 % 100 = 21, so One.
                if ((number % 10) == 1 && number % 100 != 11) {
                    return appContext.getResources().getString(R.string.uaPhraseOne);
                } else if (((number % 10) == 2 || (number % 10) == 3 || (number % 10) == 4)
                        && (number % 100 != 12 && number % 100 != 13 && number % 100 != 14)) {
                    // Reached for last digits 2–4 outside 12–14: 22 gives TwoFour, while 12 falls
                    // through to the Five form, as do 0, 5–20 and 25.
                    return appContext.getResources().getString(R.string.uaPhraseTwoFour);
                } else return appContext.getResources().getString(R.string.uaPhraseFive);

            case "ru":   // russian
                // Same rule as the Ukrainian branch, using the Russian strings.
                if ((number % 10) == 1 && number % 100 != 11) {
                    return appContext.getResources().getString(R.string.ruPhraseOne);
                } else if (((number % 10) == 2 || (number % 10) == 3 || (number % 10) == 4)
                        && (number % 100 != 12 && number % 100 != 13 && number % 100 != 14)) {
                    return appContext.getResources().getString(R.string.ruPhraseTwoFour);
                } else return appContext.getResources().getString(R.string.ruPhraseFive);

            case "en":   // english
                // English and German only single out exactly 1, so 0 and 21 both get the plural
                // label.
                if (number == 1) return appContext.getResources().getString(R.string.engPhraseSimpl);
                else return appContext.getResources().getString(R.string.engPhrasePlur);

            case "de":   // german
                if (number == 1) return appContext.getResources().getString(R.string.dePhraseSimpl);
                else return appContext.getResources().getString(R.string.dePhrasePlur);

                default: break;
        }

        // Reached only from the default branch, for unsupported languages.
        return "";
    }

    // функция, возвращающая сохранённый текст из настроек
    public static String getPreference(Context appContext, String prefId, String key) {
        // A missing key or a missing file both read as "" because of the default, and
        // isLangSettingsEmpty relies on that.
        SharedPreferences prefs = appContext.getSharedPreferences(prefId, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    // функция сохранения строкового значения в настройках
    static void putPreference(Context appContext, String prefId, String key, String value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() writes to disk in the background, but the next getPreference sees the new value
        // at once.
        editor.apply();
    }

    // сохранение настроек пользователя
    public static void setSetting(Context context, String key, boolean flag) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public static boolean isPremium(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // An unset "Premium" flag reads as true.
        return settings.getBoolean("Premium", true);
    }

    // проверка пользовательских настроек
    public static boolean getSettingFlag(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // An unset key defaults to true, except "ClearText" and "ShowBar", which default to false.
        return settings.getBoolean(key, (!key.equals("ClearText")) && !key.equals("ShowBar"));
    }

    // проверка, что языки в настройках не заданы
    static boolean isLangSettingsEmpty(Context context, boolean forPhrasebook) {
        if (forPhrasebook) {
            String langCodeTo = getPreference(context, "PhrasebookSettings", "langTo");
            String langCodeFrom = getPreference(context, "PhrasebookSettings", "langFrom");

            // True only when both codes are empty; a pair with just one side stored counts as set.
            return langCodeTo.isEmpty() && langCodeFrom.isEmpty();
        } else {
            String langCodeTo = getPreference(context, "LangSettings", "langTo");
            String langCodeFrom = getPreference(context, "LangSettings", "langFrom");

            return langCodeTo.isEmpty() && langCodeFrom.isEmpty();
        }
    }

    /**
     * Rewrites the two Chinese region codes to "zhcn" and "zhtw"; any other code is returned
     * unchanged.
     */
    public static String toPrefLangCode(String code) {
        if (code.equals("zh-CN")) return "zhcn";
        else if (code.equals("zh-TW")) return "zhtw";
        return code;
    }

    // get the language pair for the given locale, falling back to the pair at index 10
    public static String[] getLanguagePair(Context context, String currentLocale) {
        // Each entry is split on ":", and its second field is compared with the locale.
        String[] langs = context.getResources().getStringArray(R.array.languages_array);

        String[] arr = findLanguagePair(langs, currentLocale);
        if (arr != null) return arr;

        // No entry matched, so the entry at index 10 is used; the array must hold at least 11
        // entries, each containing a ":".
        arr = new String[2];
        String[] codes = langs[10].split(":");

        arr[0] = codes[1];
        arr[1] = codes[0];
        return arr;
    }

    // Find the corresponding pair of languages
    static String[] findLanguagePair(String[] langs, String currentLocale) {
        for (String lang : langs) {
            String[] langCodes = lang.split(":");

            if (currentLocale.equals(langCodes[1])) {
                String[] arr = new String[2];

                // The result is reversed relative to the entry: for an entry "x:y" whose y
                // matches, the result is {y, x}.
                arr[0] = langCodes[1];
                arr[1] = langCodes[0];

                return arr;
            }
        }

        return null;
    }

    static String getSttLanguage(Context context, String currentLocale) {
        String[] langs = context.getResources().getStringArray(R.array.stt_languages_array);

        // Stays "" when no entry's first field equals the locale.
        String sttLang = "";

        for (String lang : langs) {
            String[] langCodes = lang.split(":");

            if (langCodes[0].equals(currentLocale)) {
                sttLang = langCodes[1];
                break;
            }
        }

        return sttLang;
    }

    public static boolean isSttSupported(Context context, String currentLocale) {
        // Support is assumed unless the locale appears as the first field of an entry in this
        // exclusion array.
        String[] arr = context.getResources().getStringArray(R.array.stt_languages_fallback_not_supported_array);

        for (String pair : arr) {
            String code = pair.split(":")[0];

            if (code.equals(currentLocale)) return false;
        }

        return true;
    }

    // получение названия части речи по её коду
    public static String getWordTypeName(Context context, String wordType) {
        // Unknown codes and empty codes both return ""; some names come back in plural form, such
        // as "Interjections".
        switch (wordType) {
            case "adverb":
                return "Adverb";
            case "adjective":
                return "Adjective";
            case "noun":
                return "Noun";
            case "verb":
                return "Verb";
            case "pronoun":
                return "Pronoun";
            case "preposition":
                return "Preposition";
            case "conjunction":
                return "Conjunction";
            case "interjection":
                return "Interjections";
            case "abbreviation":
                return "Abbreviations";
            case "phrase":
                return "Phrase";
            case "suffix":
                return "Suffixes";
            case "auxiliaryverb":
                return "Auxiliary verbs";
            case "":
                return "";

            default: return "";
        }
    }

    static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network (null info) counts as offline, and so does a network that exists but
        // is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
