/*
 * Checks the speaker buttons on the main list's cards and on the detail screen: the address a tap
 * requests, the progress bar while a player prepares, and what the user sees without network or
 * when playback fails. ShadowMediaPlayer plays only data sources registered with media(), so a
 * test registers the exact address it expects, and a player fails when the app builds a different
 * one. A create listener set in setUp records each player the app makes, together with the
 * progress bar's visibility at that moment. Because the listener reads progressBar, it must be set
 * before any speaker is tapped.
 */
package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.pro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    Application app;
    TranslationDbHelper db;
    MainActivity activity;
    /** Each player the app creates, with the progress bar's visibility at that moment (it prepares right after). */
    List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Parallel to players: entry i holds the bar's visibility when player i was created.
     */
    List<Integer> progressWhilePreparing = new ArrayList<>();
    View progressBar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new TranslationDbHelper(app);
        // Set before any main activity is built, so the seeded rows are loaded rather than
        // cleared.
        AppUtils.setSetting(app, "ClearHistory", false); // as after an earlier start: the list keeps the history
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(shadow);
            progressWhilePreparing.add(progressBar.getVisibility());
        });
    }

    @After
    public void tearDown() {
        TranslationView.speechRate = .5f;
    }

    /** Stores a translation the way a finished translation is stored (newest last). */
    void seed(String original, String translation, String synonyms, String from, String to, long time) {
        // seed takes the original before the translation, but addTranslation receives the
        // translation first.
        db.addTranslation(translation, original, "", synonyms, from, to, true, true, time);
    }

    void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the list holds the seeded rows and a card exists, then takes the list's
        // shared progress bar.
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() > 0 && TranslateTest.card() != null);
        progressBar = TranslationsListFragment.progressBar;
    }

    /**
     * query must already be percent-encoded and end with "%20", words is the word count, and speed
     * is the rate as text; for example, "good morning" at 0.8 gives q=good%20morning%20, total=2
     * and ttsspeed=0.8.
     */
    static String ttsUrl(String query, String lang, int words, String speed) {
        return "http://translate.google.com/translate_tts?ie=UTF-8&q=" + query + "&tl=" + lang + "&total=" + words
                + "&idx=0&textlen=8&client=dict-chrome-ex&prev=input&ttsspeed=" + speed;
    }

    static void media(String url) {
        // MediaInfo(1000, 0) means a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
    }

    /** Preparing runs in the background: the player starts once the main looper runs. */
    void assertPlayedWithProgress() {
        // Afterwards exactly one player must exist and must have started without a toast, with the
        // bar visible at creation and invisible once playback began.
        AppTestSupport.waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.VISIBLE, (int) progressWhilePreparing.get(0));
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void speakerByTranslationOnNewestCardPlaysIt() {
        seed("house", "haus", "", "en", "de", 1000);
        startMain();
        media(ttsUrl("haus%20", "de", 1, "0.5"));

        View card = TranslateTest.card();
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivSpeakFrom).getVisibility());
        card.findViewById(R.id.ivSpeakTo).performClick();

        // Right after the tap the player is still PREPARING, because preparation has not yet run
        // on the looper.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        assertPlayedWithProgress();
        // Two seconds passes the 1000 ms duration, and END, the state after release, shows the
        // player is released when playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void speakerOnDetailScreenPlaysOriginalOrOpensNoInternetAndHidesForUnsupportedLanguage() {
        seed("house", "къща", "", "en", "bg", 1000);
        seed("dog", "hund", "", "en", "de", 2000);
        startMain();
        media(ttsUrl("house%20", "en", 1, "0.5"));

        // The detail screen shows the tapped entry; its translation speaker is hidden while the
        // original speaker plays English.
        TranslationsListFragment.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        DetailedTranslationActivity screen = Robolectric.buildActivity(DetailedTranslationActivity.class, detail).setup().get();
        progressBar = screen.findViewById(R.id.progressBar);

        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.ivSpeakTo).getVisibility());
        screen.findViewById(R.id.ivSpeakFrom).performClick();
        assertPlayedWithProgress();

        // With no active network, the next tap opens the no-internet dialog instead of creating a
        // player, and the bar stays invisible.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.ivSpeakFrom).performClick();
        AppTestSupport.waitFor(() -> true);
        assertNotNull(screen.getFragmentManager().findFragmentByTag(screen.presenter.noInternetTag));
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void noNetworkOpensDialogAndFailedPlaybackShowsTtsProblem() {
        seed("house", "haus", "noun:::haus:house, home", "en", "de", 1000);
        startMain();
        View wordSpeaker = TranslateTest.card().findViewById(R.id.ivSpeak);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        wordSpeaker.performClick();
        AppTestSupport.waitFor(() -> true);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(activity.noInternetTag));
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertTrue(players.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // tap rather than performClick, so the speaker must still be clickable; with no media
        // registered the player fails, the tts_problem toast shows, and the player ends.
        tap(wordSpeaker);
        assertEquals(app.getString(R.string.tts_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Once the address is registered, a second tap makes a second player, which starts.
        media(ttsUrl("haus%20", "de", 1, "0.5"));
        tap(wordSpeaker);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    static void tap(View view) {
        // The arguments are down time, event time, action, x, y and meta state, so the touch lands
        // at (1, 1) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void speakerOnSpellingCorrectedCardPlaysItsText() {
        // The stub must be running before translate, which is what turns "wether" into "weather",
        // spoken from its "wetter" card.
        AppTestSupport.startStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        progressBar = TranslationsListFragment.progressBar;
        TranslateTest.translate(activity, "wether");
        View card = TranslateTest.card();
        assertEquals("weather", TranslateTest.text(card, R.id.tvOriginal));
        media(ttsUrl("wetter%20", "de", 1, "0.5"));

        card.findViewById(R.id.ivSpeakTo).performClick();

        assertPlayedWithProgress();
    }

    @Test
    public void addressJoinsWordsWithLanguageAndSpeedSetInSettings() {
        seed("good morning", "guten morgen", "", "en", "de", 1000);
        startMain();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SeekBar bar = (SeekBar) settings.findViewById(R.id.seekBarTTS);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drags the bar to 80 in Settings, which must show up in the address as ttsspeed=0.8 with
        // total=2.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(80);
        drag.onStopTrackingTouch(bar);
        settings.finish();
        media(ttsUrl("good%20morning%20", "en", 2, "0.8"));

        TranslateTest.card().findViewById(R.id.ivSpeakFrom).performClick();

        assertPlayedWithProgress();
    }

    @Test
    public void storedSpeedIsUsedAfterRestart() {
        AppUtils.putPreference(app, "Settings", "TTS_Speed", "30");
        // Re-running the application's start reads the stored "30" back as a rate of 0.3.
        app.onCreate();
        assertEquals(0.3f, TranslationView.getSpeechRate(), 0.001f);
    }

    @Test
    public void addressEncodesReservedCharactersOfTheSpokenText() {
        seed("salt & pepper", "salz & pfeffer", "", "en", "de", 1000);
        startMain();
        // "&" must be sent as %26, and the count of 3 includes it as a word.
        media(ttsUrl("salt%20%26%20pepper%20", "en", 3, "0.5"));

        TranslateTest.card().findViewById(R.id.ivSpeakFrom).performClick();

        assertPlayedWithProgress();
    }
}
