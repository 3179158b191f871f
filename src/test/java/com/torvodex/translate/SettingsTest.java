/*
 * Drives the settings screen and the app's small dialogs under Robolectric, reaching Settings the
 * way a user does from the main screen's menu. Tests check what each control stores in the
 * "Settings" preferences, what the main screen does afterwards, and which intents rows and dialog
 * buttons start. Each test begins from setUp's freshly built main activity, with the stub started
 * and the ClearHistory flag off. Started intents are read back from the application shadow's
 * queue, and each getNextStartedActivity call consumes one of them.
 */
package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.dialog.BuyProDialog;
import com.torvodex.translate.dialog.RateDialog;
import com.torvodex.translate.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The three arrays are parallel: index i pairs a preference key with the row that toggles it
     * and the switch that shows it, so they must keep the same order and length.
     */
    static final String[] KEYS = {"TransAut", "ShowTranslit", "ShowCorrection", "ClearText", "ShowBar", "History"};
    static final int[] ROWS = {R.id.rlAutTrans, R.id.rlTranslit, R.id.rlAutocorrection, R.id.rlClearText, R.id.rlBar, R.id.rlHistory};
    static final int[] SWITCHES = {R.id.switchAut, R.id.switchTranslit, R.id.switchAutocorrection, R.id.switchClear, R.id.switchBar, R.id.switchHistory};

    Application app;
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.startStub();
        // Set before the activity is built, so the main list loads the stored history instead of
        // wiping it on start.
        AppUtils.setSetting(app, "ClearHistory", false); // as after an earlier start: the list keeps the history
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The condition is already true; the call is made only for the pending work waitFor lets
        // run before it checks, an idiom repeated after clicks throughout.
        AppTestSupport.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        // Speed-bar tests change this static rate for the whole process, so it is put back to the
        // 0.5 that the other tests expect.
        TranslationView.speechRate = .5f;
    }

    /** Opens Settings from the main screen's bar, as the user does. */
    SettingsActivity openSettings() {
        return openSettings(main);
    }

    static SettingsActivity openSettings(MainActivity main) {
        // Clicking the menu item only queues the intent and Robolectric does not launch it, so the
        // activity is built by hand from that same intent, keeping any extras the app put in it.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Casts, so the id must belong to a Switch in the settings layout.
     */
    static boolean checked(SettingsActivity settings, int switchId) {
        return ((Switch) settings.findViewById(switchId)).isChecked();
    }

    /** Shows the dialog on the main screen's fragment manager, as the app does, and returns its view. */
    View show(DialogFragment dialog, String tag) {
        dialog.show(main.getFragmentManager(), tag);
        // show() commits its transaction asynchronously, and the dialog's view exists only once
        // that has run, hence the wait for a non-null view.
        AppTestSupport.waitFor(() -> dialog.getView() != null);
        return dialog.getView();
    }

    void assertClosed(String tag) {
        // Dismissal also goes through the fragment manager, so the fragment is still found by its
        // tag until the pending work runs.
        AppTestSupport.waitFor(() -> true);
        assertNull(main.getFragmentManager().findFragmentByTag(tag));
    }

    /** The info row (android:onClick) showing the given text. */
    static View infoRow(SettingsActivity settings, int textId) {
        ViewGroup info = (ViewGroup) settings.findViewById(R.id.llInfo);
        // Matches children by their displayed text, so every child of llInfo must be a TextView or
        // the cast fails; when no row matches, the AssertionError names the missing text.
        for (int i = 0; i < info.getChildCount(); i++)
            if (((TextView) info.getChildAt(i)).getText().toString().equals(settings.getString(textId))) return info.getChildAt(i);
        throw new AssertionError("no row " + settings.getString(textId));
    }

    Intent clickForIntent(SettingsActivity settings, int textId) {
        infoRow(settings, textId).performClick();
        // Returns and removes the oldest queued intent, or null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsAndSwitchesFlipStoreAndReopenWithStoredStates() {
        SettingsActivity settings = openSettings();
        SharedPreferences prefs = app.getSharedPreferences("Settings", 0);
        // For each key, a row tap must flip both the switch and the stored value, and a tap on the
        // switch itself must flip them back.
        for (int i = 0; i < KEYS.length; i++) {
            boolean initial = checked(settings, SWITCHES[i]);
            settings.findViewById(ROWS[i]).performClick();
            assertEquals(KEYS[i], !initial, checked(settings, SWITCHES[i]));
            assertEquals(KEYS[i], !initial, prefs.getBoolean(KEYS[i], initial));
            settings.findViewById(SWITCHES[i]).performClick();
            assertEquals(KEYS[i], initial, prefs.getBoolean(KEYS[i], !initial));
            // Indexes 0, 2 and 4 are tapped again, so TransAut, ShowCorrection and ShowBar end
            // flipped and the other three end where they began.
            if (i % 2 == 0) settings.findViewById(ROWS[i]).performClick(); // leave every other one flipped
        }

        SettingsActivity reopened = openSettings();
        for (int i = 0; i < KEYS.length; i++)
            assertEquals(KEYS[i], prefs.getBoolean(KEYS[i], false), checked(reopened, SWITCHES[i]));
        // With TransAut on and ShowBar off by default, the flipped pair reopens as TransAut off
        // and ShowBar on.
        assertFalse(checked(reopened, R.id.switchAut));
        assertTrue(checked(reopened, R.id.switchBar));
    }

    @Test
    public void mainScreenFollowsClearTextAndCorrectionSwitchedInSettings() {
        SettingsActivity settings = openSettings();
        // One row tap turns ClearText on from its default off; the correction switch is tapped
        // directly and turns ShowCorrection off from its default on.
        settings.findViewById(R.id.rlClearText).performClick();
        settings.findViewById(R.id.switchAutocorrection).performClick();
        settings.finish();

        // "hous" is a misspelling, so with correction off the card's correction row must stay
        // GONE, and with ClearText on the input must be emptied after translating.
        TranslateTest.translate(main, "hous");

        assertEquals("", ((EditText) main.findViewById(R.id.etInput)).getText().toString());
        assertEquals(View.GONE, TranslateTest.card().findViewById(R.id.rlAutoCorrect).getVisibility());
    }

    @Test
    public void premiumSpeedBarStartsFromStoredSpeedAndStoresTheMovedOne() {
        // The speed is stored as text, and the bar's progress is read from it.
        AppUtils.putPreference(app, "Settings", "TTS_Speed", "30");
        SettingsActivity settings = openSettings();
        SeekBar bar = (SeekBar) settings.findViewById(R.id.seekBarTTS);
        assertTrue(bar.isEnabled());
        assertEquals(30, bar.getProgress());
        assertEquals(View.GONE, settings.findViewById(R.id.tvTTSNo).getVisibility());

        // setProgress alone does not call the tracking callbacks, so the test plays the drag by
        // hand: start, move, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(80);
        drag.onStopTrackingTouch(bar);

        assertEquals("80", AppUtils.getPreference(app, "Settings", "TTS_Speed"));
        // The stored progress becomes the speech rate divided by 100: 80 gives 0.8.
        assertEquals(0.8f, TranslationView.getSpeechRate(), 0.0001f);
        assertEquals(80, ((SeekBar) openSettings().findViewById(R.id.seekBarTTS)).getProgress());
    }

    @Test
    public void speedBarIsDisabledWithNoteWhenNotPremium() {
        // Turning Premium off disables the bar and shows the tvTTSNo note instead.
        AppUtils.setSetting(app, "Premium", false);
        SettingsActivity settings = openSettings();

        assertFalse(settings.findViewById(R.id.seekBarTTS).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvTTSNo).getVisibility());
    }

    @Test
    public void clearHistoryCancelKeepsItAndOkDeletesAllAndEmptiesMainList() {
        TranslationDbHelper db = new TranslationDbHelper(app);
        db.addTranslation("haus", "house", "", "", "en", "de", true, true, 1000);
        db.addTranslation("hund", "dog", "", "", "en", "de", true, true, 2000);
        // Two entries are seeded, then the main activity is rebuilt so its list loads them; the
        // test waits until both have loaded.
        mainController.pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() == 2);
        mainController.pause().stop();
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.tvClearHistory).performClick();
        AppTestSupport.waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag);
        // tvLeft cancels, and the entry must survive; the second opening, through the row instead
        // of the text, uses tvRight to confirm.
        dialog.getView().findViewById(R.id.tvLeft).performClick();
        AppTestSupport.waitFor(() -> true);
        assertNull(settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag));
        assertNotNull(db.findTranslation("dog", "de", "en"));

        settings.findViewById(R.id.rlClearHistory).performClick();
        AppTestSupport.waitFor(() -> true);
        dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag);
        dialog.getView().findViewById(R.id.tvRight).performClick();
        AppTestSupport.waitFor(() -> true);
        assertNull(settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag));
        assertNull(db.findTranslation("house", "de", "en"));
        assertNull(db.findTranslation("dog", "de", "en"));
        // Confirming deletes both entries and sets the ClearHistory flag.
        assertTrue(AppUtils.getSettingFlag(app, "ClearHistory"));

        settings.finish();
        // When main comes back, it empties its list and turns the flag off again, so the deletion
        // is applied to the screen only once.
        mainController.restart().resume();
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, TranslationsListFragment.translations.size());
        assertFalse(AppUtils.getSettingFlag(app, "ClearHistory"));
    }

    @Test
    public void infoShowsVersionAndRowsStartTheirIntents() {
        SettingsActivity settings = openSettings();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.versionText)).getText().toString());

        // Each clickForIntent call consumes exactly one intent, so the rows are checked one at a
        // time in the order they are clicked.
        assertTrue(clickForIntent(settings, R.string.settings_facebook).getDataString().contains("facebook"));
        assertEquals(Intent.ACTION_VIEW, clickForIntent(settings, R.string.settings_site).getAction());
        assertTrue(clickForIntent(settings, R.string.settings_twitter).getDataString().contains("twitter"));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                clickForIntent(settings, R.string.settings_rate).getDataString());
        // Share is wrapped in a chooser; the real send intent is carried in EXTRA_INTENT, and its
        // text contains the package name.
        Intent chooser = clickForIntent(settings, R.string.settings_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        Intent mail = clickForIntent(settings, R.string.settings_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void feedbackWithoutMailAppShowsErrorToast() {
        SettingsActivity settings = openSettings();
        // With activity checking on, Robolectric throws for intents that no activity resolves, so
        // the mail intent fails and the app must show pref_error_mes as a toast.
        shadowOf(app).checkActivities(true);

        infoRow(settings, R.string.settings_feedback).performClick();

        assertEquals(app.getString(R.string.pref_error_mes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogAnswersAreRecordedAndCloseIt() {
        SharedPreferences rate = app.getSharedPreferences("android_rate_pref_file", 0);
        String tag = "RateDialog11";

        long before = System.currentTimeMillis();
        // Later stores the current time as the remind interval (checked to lie between before and
        // now) and records no answer.
        show(new RateDialog(), tag).findViewById(R.id.tvRateLater).performClick();
        assertClosed(tag);
        long remind = rate.getLong("android_rate_remind_interval", 0);
        assertTrue(remind >= before && remind <= System.currentTimeMillis());
        assertFalse(rate.contains("android_rate_is_agree_show_dialog"));

        show(new RateDialog(), tag).findViewById(R.id.tvRateNow).performClick();
        assertClosed(tag);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        // Rate now opens the store page and records agree as true.
        assertTrue(rate.getBoolean("android_rate_is_agree_show_dialog", false));

        show(new RateDialog(), tag).findViewById(R.id.tvRateNever).performClick();
        assertClosed(tag);
        // The default here is true, so Never must actually write false.
        assertFalse(rate.getBoolean("android_rate_is_agree_show_dialog", true));
    }

    @Test
    public void buyDialogNoThanksClosesAndBuyOpensSettingsWithNeedToBuy() {
        String tag = "BuyDialog1";
        // tvLeft only closes the dialog and starts nothing; tvRight opens Settings with needToBuy
        // set.
        show(new BuyProDialog(), tag).findViewById(R.id.tvLeft).performClick();
        assertClosed(tag);
        assertNull(shadowOf(app).getNextStartedActivity());

        show(new BuyProDialog(), tag).findViewById(R.id.tvRight).performClick();
        assertClosed(tag);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("needToBuy", false));
    }

    @Test
    public void noInternetDialogOpensSystemSettingsOrCloses() {
        main.showNoConnection();
        AppTestSupport.waitFor(() -> true);
        ((DialogFragment) main.getFragmentManager().findFragmentByTag(main.noInternetTag)).getView()
                .findViewById(R.id.tvLeft).performClick();
        assertClosed(main.noInternetTag);
        // The left button of the no-internet dialog opens the system settings; the right one only
        // closes it.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        main.showNoConnection();
        AppTestSupport.waitFor(() -> true);
        ((DialogFragment) main.getFragmentManager().findFragmentByTag(main.noInternetTag)).getView()
                .findViewById(R.id.tvRight).performClick();
        assertClosed(main.noInternetTag);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeOnTheBarClosesSettings() {
        SettingsActivity settings = openSettings();
        // The bar's home item finishes Settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingFlagsDefaultOnExceptClearTextAndShowBarAndPremiumDefaultsOn() {
        // Clearing the preferences leaves every key unset, so each getSettingFlag call below
        // returns its built-in default.
        app.getSharedPreferences("Settings", 0).edit().clear().commit();
        for (String key : new String[]{"TransAut", "ShowTranslit", "ShowCorrection", "History"})
            assertTrue(key, AppUtils.getSettingFlag(app, key));
        assertFalse(AppUtils.getSettingFlag(app, "ClearText"));
        assertFalse(AppUtils.getSettingFlag(app, "ShowBar"));
        // Premium also reads as on, even with the preferences cleared.
        assertTrue(AppUtils.isPremium(app));
    }

    @Test
    public void speedBarTouchedWithoutMovingKeepsStoredSpeed() {
        AppUtils.putPreference(app, "Settings", "TTS_Speed", "30");
        SeekBar bar = (SeekBar) openSettings().findViewById(R.id.seekBarTTS);
        // A touch without movement still runs stop tracking, which rewrites 30 and sets the rate
        // to 0.3.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals("30", AppUtils.getPreference(app, "Settings", "TTS_Speed"));
        assertEquals(0.3f, TranslationView.getSpeechRate(), 0.0001f);
    }

    @Test
    public void rateNowWithoutStoreAppRecordsAnswerAndCloses() {
        // With no store activity to resolve, Rate now must still record the answer and close the
        // dialog.
        shadowOf(app).checkActivities(true);
        show(new RateDialog(), "RateDialog11").findViewById(R.id.tvRateNow).performClick();
        assertClosed("RateDialog11");
        assertTrue(app.getSharedPreferences("android_rate_pref_file", 0).getBoolean("android_rate_is_agree_show_dialog", false));
    }
}
