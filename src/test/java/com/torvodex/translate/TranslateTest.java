package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.database.TranslationsProvider;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;
import com.torvodex.translate.services.TranslationService;
import com.torvodex.translate.services.WordlistService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.TranslateStubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    Application app;
    TranslateStubServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startStub();
        server.resetRequestCounts();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppTestSupport.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        AppTestSupport.startStub();
    }

    /** Types the text, presses Translate and runs the service that the task starts. */
    static void translate(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etInput)).setText(text);
        activity.findViewById(R.id.btnTranslate).performClick();
        runTranslation(activity);
    }

    static void runTranslation(MainActivity activity) {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null
                || TranslationsListFragment.progressBar.getVisibility() != View.VISIBLE);
        AppTestSupport.runStartedServices();
        AppTestSupport.waitFor(() -> TranslationsListFragment.progressBar.getVisibility() != View.VISIBLE);
    }

    static View card() {
        return TranslationsListFragment.recyclerView.getLayoutManager()
                .findViewByPosition(TranslationsListFragment.translations.size() - 1);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void translatesOnlineIntoCardWithLanguagesTranslitAndDictionary() {
        AppUtils.putPreference(app, "LangSettings", "langTo", "ru");
        translate(activity, "world");

        View card = card();
        assertEquals("world", text(card, R.id.tvOriginal));
        assertEquals("мир", text(card, R.id.tvTranslation));
        assertEquals("ENGLISH", text(card, R.id.tvLangFrom));
        assertEquals("RUSSIAN", text(card, R.id.tvLangTo));
        List<String> shown = AppTestSupport.texts(card);
        assertTrue(shown.contains("mir"));
        assertTrue(shown.contains("NOUN"));
        assertTrue(shown.contains("world,"));
        assertTrue(shown.contains("peace"));
        assertEquals(View.INVISIBLE, TranslationsListFragment.progressBar.getVisibility());
    }

    @Test
    public void hidesTranslitWhenShowTranslitIsOff() {
        AppUtils.setSetting(app, "ShowTranslit", false);
        AppUtils.putPreference(app, "LangSettings", "langTo", "ru");
        translate(activity, "world");

        assertFalse(AppTestSupport.texts(card()).contains("mir"));
    }

    @Test
    public void emptyInputStartsNothing() {
        translate(activity, "   ");

        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, TranslationsListFragment.translations.size());
    }

    @Test
    public void serviceErrorShowsTranslatingProblem() {
        System.setProperty("translate.host", "http://127.0.0.1:1");
        translate(activity, "house");

        assertEquals(app.getString(R.string.translating_problem), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TranslationsListFragment.translations.size());
    }

    @Test
    public void emptyFirstAnswerFallsBackToTokenService() {
        TranslateStubServer.setFormEndpointEmpty(true);
        translate(activity, "good morning");

        assertEquals("gut morgen", text(card(), R.id.tvTranslation));
        assertEquals(1, server.requestCount(TranslateStubServer.TOKEN_PATH));
        assertEquals(1, server.requestCount(TranslateStubServer.TRANSLATE_PATH));
    }

    /** The history list as original → translation, oldest first. */
    static List<String> listed() {
        List<String> out = new ArrayList<>();
        for (TranslationItem item : new ArrayList<>(TranslationsListFragment.translations))
            out.add(item.getOriginal() + " → " + item.getTranslation());
        return out;
    }

    @Test
    public void historyKeepsOneRowPerPhraseAndPairInSessionAndAcrossRestart() {
        translate(activity, "tree");
        translate(activity, "hello");
        translate(activity, "tree");
        AppUtils.putPreference(app, "LangSettings", "langTo", "ru");
        translate(activity, "tree");
        List<String> session = listed();
        controller.pause().stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() == 3 && card() != null);
        assertEquals(List.of("hello → hallo", "tree → baum", "tree → дерево"), session);
        assertEquals(session, listed());
        assertEquals("дерево", text(card(), R.id.tvTranslation));
        assertEquals(View.GONE, restarted.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void historyOffStoresNothing() {
        AppUtils.setSetting(app, "History", false);
        controller.pause().stop().restart().resume(); // as on return from Settings
        translate(activity, "house");

        assertEquals("haus", text(card(), R.id.tvTranslation));
        assertNull(new TranslationDbHelper(app).findTranslation("house", "de", "en"));
        translate(activity, "dog");
        assertEquals(List.of("dog → hund"), listed());
    }

    @Test
    public void offlineShowsStoredPhraseOrNoInternetDialog() {
        translate(activity, "house");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        translate(activity, "house");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("haus", text(card(), R.id.tvTranslation));

        translate(activity, "dog");
        assertNotNull(activity.getFragmentManager().findFragmentByTag(activity.noInternetTag));
    }

    @Test
    public void misspeltQueryIsCorrectedAndTheOtherOneCanBeChosen() {
        translate(activity, "hous");

        View card = card();
        assertEquals("house", text(card, R.id.tvOriginal));
        assertEquals("haus", text(card, R.id.tvTranslation));
        assertEquals(View.VISIBLE, card.findViewById(R.id.rlAutoCorrect).getVisibility());
        assertEquals("hous", text(card, R.id.tvAutoCorrect));

        card.findViewById(R.id.rlAutoCorrect).performClick();
        assertEquals("hous", text(card, R.id.tvOriginal));
        TranslationDbHelper db = new TranslationDbHelper(app);
        assertNotNull(db.findTranslation("hous", "de", "en"));
        assertNull(db.findTranslation("house", "de", "en"));
    }

    @Test
    public void tappingReverseTranslationTranslatesIt() {
        translate(activity, "house");

        card().findViewById(R.id.tvOrigSyn2).performClick();
        runTranslation(activity);

        assertEquals("home", text(card(), R.id.tvOriginal));
    }

    @Test
    public void rateDialogOnEighthAndBuyDialogOnFifteenthWhenNotPremium() {
        app.getSharedPreferences("RateDialog", 0).edit().putInt("TranslatesNumber", 7).commit();
        translate(activity, "house");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("RateDialog11"));

        AppUtils.setSetting(app, "Premium", false);
        app.getSharedPreferences("RateDialog", 0).edit().putInt("TranslatesNumber", 13).commit();
        translate(activity, "dog");
        assertNull(activity.getFragmentManager().findFragmentByTag("BuyDialog1"));
        translate(activity, "cat");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("BuyDialog1"));
        assertEquals(0, app.getSharedPreferences("RateDialog", 0).getInt("TranslatesNumber", -1));
    }

    @Test
    public void premiumNeverSeesBuyDialog() {
        app.getSharedPreferences("RateDialog", 0).edit().putInt("TranslatesNumber", 14).commit();
        translate(activity, "house");
        assertNull(activity.getFragmentManager().findFragmentByTag("BuyDialog1"));
    }

    @Test
    public void servicesStopThemselvesWhenTheTranslationIsDone() {
        Intent intent = new Intent().putExtra("original", "house").putExtra("langFrom", "en").putExtra("langTo", "de");
        for (Class<? extends Service> type : List.of(TranslationService.class, WordlistService.class)) {
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            AppTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    static int rows(String original) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TranslationsProvider.contentUri, null, "Original=?", new String[]{original}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void correctedQueryIsStoredOnceUnderItsCardWhetherOrNotTheQueryIsInHistory() {
        translate(activity, "hous");
        translate(activity, "hous");
        assertEquals(1, rows("house"));

        card().findViewById(R.id.rlAutoCorrect).performClick();
        translate(activity, "hous");
        assertEquals(1, rows("house"));
    }

    @Test
    public void fallbackAnswerKeepsTheChosenSourceLanguage() {
        TranslateStubServer.setFormEndpointEmpty(true);
        AppUtils.putPreference(app, "LangSettings", "langFrom", "zh-CN");
        translate(activity, "hello");

        assertEquals("CHINESE (SIMPLIFIED)", text(card(), R.id.tvLangFrom));
    }

    @Test
    public void cardShownWithoutItsCorrectionIsStoredAsShown() {
        AppUtils.setSetting(app, "ShowCorrection", false);
        translate(activity, "hous");

        assertEquals("hous", text(card(), R.id.tvOriginal));
        TranslationDbHelper db = new TranslationDbHelper(app);
        assertNotNull(db.findTranslation("hous", "de", "en"));
        assertNull(db.findTranslation("house", "de", "en"));
    }

    @Test
    public void choosingTheTypedQueryWithHistoryOffStoresNothing() {
        AppUtils.setSetting(app, "History", false);
        controller.pause().stop().restart().resume(); // as on return from Settings
        translate(activity, "hous");

        card().findViewById(R.id.rlAutoCorrect).performClick();

        assertEquals("hous", text(card(), R.id.tvOriginal));
        assertNull(new TranslationDbHelper(app).findTranslation("hous", "de", "en"));
    }
}
