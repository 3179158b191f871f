package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torvodex.translate.adapter.TranslationsAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    Application app;
    TranslationDbHelper db;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new TranslationDbHelper(app);
        AppUtils.setSetting(app, "ClearHistory", false); // as after an earlier start: the list keeps the history
        // Receivers left by an earlier test's activities would otherwise also get this test's
        // broadcasts.
        AppTestSupport.freshBroadcasts();
    }

    /** Stores an en→de translation with the given timestamp, as history does. */
    TranslationItem seed(String original, String translation, long timeStamp) {
        // storeTranslation takes the translation first and the original second; createTranslation
        // takes them the other way round.
        db.storeTranslation(translation, original, "", "", "en", "de", true, true, timeStamp);
        // The returned item carries the stored row's timestamp, which the delete and update tests
        // match rows by.
        return db.createTranslation(0, original, "en", "de", "", translation, "", true, true, timeStamp);
    }

    /** Starts the main screen and waits until the history list holds count rows. */
    void startMain(int count) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The translations list is static and filled by the app's threads; with rows, the newest
        // card must also be there before a test goes on.
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() == count
                && (count == 0 || TranslateTest.card() != null));
    }

    List<String> listed() {
        List<String> out = new ArrayList<>();
        // Reads a copy, so changes made to the shared list meanwhile cannot break the loop.
        for (TranslationItem item : new ArrayList<>(TranslationsListFragment.translations)) out.add(item.getOriginal());
        return out;
    }

    /** The originals of the stored history rows, oldest first. */
    List<String> stored() {
        List<String> out = new ArrayList<>();
        TranslationCallbacks callbacks = new TranslationCallbacks();
        callbacks.setResultListener(new TranslationCallbacks.ResultListener() {
            public void onResult(TranslationItem item) { out.add(item.getOriginal()); }
            public void onResultAt(TranslationItem item, int position) { }
        });
        // Only onResult adds to the list; positioned results are ignored.
        db.feedUnsyncedTranslations(callbacks);
        return out;
    }

    /** The row at the position, scrolled into view. */
    View row(int position) {
        RecyclerView list = TranslationsListFragment.recyclerView;
        AppTestSupport.waitFor(() -> {
            // Null until the row is laid out; scrolling asks for it, and the next looper step lays
            // it out.
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    TranslationsAdapter adapter() {
        return main.translationsAdapter;
    }

    /**
     * Like AppTestSupport.waitFor, but lets the main looper's clock run, for animations and smooth scrolls,
     * and nudges the resting list by a pixel each time, as a finger on it would: the scroll listener's
     * threads read the list while it may still change, so a fresh scroll event decides last.
     */
    static void waitAnimated(BooleanSupplier condition) {
        // Holds the last nudge. The first nudge is -1, then +1, so every two steps the list is
        // back in place.
        int[] nudge = {1};
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = TranslationsListFragment.recyclerView;
            // Nudges only when the list is at rest, so a running smooth scroll is not cut short.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) list.scrollBy(0, nudge[0] = -nudge[0]);
            return condition.getAsBoolean();
        });
    }

    /** Opens the screen the last startActivity asked for. */
    <T extends Activity> T next(Class<T> type) {
        // Takes the request off the queue, so the next call sees the next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Leaves the main screen for Settings, runs the step there and comes back. */
    void throughSettings(Consumer<SettingsActivity> step) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The main screen is paused and stopped as on real navigation, so restart and resume are
        // where it must apply changed settings.
        controller.pause().stop();
        SettingsActivity settings = next(SettingsActivity.class);
        step.accept(settings);
        settings.finish();
        controller.restart().resume();
    }

    @Test
    public void listShowsStoredTranslationsOnceOldestFirstWithNewestAsOpenCard() {
        seed("dog", "hund", 3000);
        seed("house", "haus", 1000);
        seed("cat", "katze", 2000);
        startMain(3);
        // One looper step, so work posted while starting can finish.
        AppTestSupport.waitFor(() -> true);

        // Seeded as 3000, 1000, 2000 and listed by timestamp, so 1000 comes first and the newest,
        // dog, is also the open card.
        assertEquals(List.of("house", "cat", "dog"), listed());
        assertEquals("dog", TranslateTest.text(TranslateTest.card(), R.id.tvOriginal));
        assertEquals("hund", TranslateTest.text(TranslateTest.card(), R.id.tvTranslation));
        assertEquals("house", TranslateTest.text(row(0), R.id.tvOriginal));
        assertEquals(View.GONE, main.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void tappingAnOlderRowOpensItsDetails() {
        seed("house", "haus", 1000);
        seed("dog", "hund", 2000);
        startMain(2);

        // Row 0 is the older item, not the card.
        row(0).performClick();

        DetailedTranslationActivity detail = next(DetailedTranslationActivity.class);
        assertEquals("house", TranslateTest.text(detail.findViewById(R.id.itemTransDetail), R.id.tvOriginal));
        assertEquals("haus", TranslateTest.text(detail.findViewById(R.id.itemTransDetail), R.id.tvTranslation));
    }

    @Test
    public void selectedRowsAreDeletedFromListAndDatabase() {
        seed("house", "haus", 1000);
        seed("cat", "katze", 2000);
        seed("dog", "hund", 3000);
        startMain(3);

        // A long click starts selection with that row, and the action mode title is the selected
        // count.
        row(0).performLongClick();
        SelectionModeCallback mode = adapter().actionModeCallback;
        assertEquals("1", mode.actionMode.getTitle().toString());
        row(1).performClick();
        assertEquals("2", mode.actionMode.getTitle().toString());
        // Calls the callback directly instead of tapping the menu item.
        mode.onActionItemClicked(mode.actionMode, mode.actionMode.getMenu().findItem(R.id.delete));
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() == 1 && !mode.isSelectionActive());

        assertEquals(List.of("dog"), listed());
        assertEquals(List.of("dog"), stored());
        // A new main screen shows the deletion was stored, not only removed from the list.
        controller.pause().stop().destroy();
        startMain(1);
        assertEquals(List.of("dog"), listed());
    }

    @Test
    public void selectionTogglesOnTapsAndEndsWithTheLastDeselect() {
        seed("house", "haus", 1000);
        seed("cat", "katze", 2000);
        seed("dog", "hund", 3000);
        startMain(3);
        SelectionTracker tracker = adapter().getSelectionHelper();

        row(0).performLongClick();
        assertTrue(tracker.isSelectionMode());
        row(1).performClick();
        // A second tap on the same row deselects it.
        row(1).performClick();
        assertEquals(1, tracker.getSelectedCount());
        assertTrue(tracker.isPositionSelected(0));
        // Deselecting the last row ends selection mode, so the next tap opens details instead of
        // selecting.
        row(0).performClick();

        assertFalse(tracker.isSelectionMode());
        assertFalse(adapter().actionModeCallback.isSelectionActive());
        row(0).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scrollButtonShowsAwayFromNewestCardAndScrollsBackToIt() {
        // Timestamps 1000 to 1014 make word14 the newest, at position 14.
        for (int i = 0; i < 15; i++) seed("word" + i, "wort" + i, 1000 + i);
        startMain(15);
        RecyclerView list = TranslationsListFragment.recyclerView;
        CustomLayoutManager layout = (CustomLayoutManager) list.getLayoutManager();
        View fab = main.findViewById(R.id.fabScroll);

        // The button is hidden, scale 0, at the newest card and shown, scale 1, away from it.
        waitAnimated(() -> fab.getScaleX() == 0f);
        list.scrollToPosition(0);
        waitAnimated(() -> fab.getScaleX() == 1f);
        list.scrollToPosition(14);
        waitAnimated(() -> fab.getScaleX() == 0f);
        list.scrollToPosition(0);
        waitAnimated(() -> fab.getScaleX() == 1f);

        fab.performClick();
        // The click must scroll back to position 14 and hide the button again.
        waitAnimated(() -> layout.findLastVisibleItemPosition() == 14 && fab.getScaleX() == 0f);
    }

    @Test
    public void historyOffInSettingsEmptiesTheListAndOnReloadsIt() {
        seed("house", "haus", 1000);
        seed("dog", "hund", 2000);
        startMain(2);

        // Each tap switches history: off here, back on in the second call.
        throughSettings(s -> s.findViewById(R.id.rlHistory).performClick());
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, TranslationsListFragment.translations.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());

        throughSettings(s -> s.findViewById(R.id.rlHistory).performClick());
        AppTestSupport.waitFor(() -> TranslationsListFragment.translations.size() == 2 && TranslateTest.card() != null);
        assertEquals(List.of("house", "dog"), listed());
    }

    @Test
    public void clearHistoryInSettingsEmptiesTheList() {
        seed("house", "haus", 1000);
        startMain(1);

        throughSettings(s -> {
            s.findViewById(R.id.rlClearHistory).performClick();
            // The dialog fragment can be found by its tag only after the transaction has run.
            s.getFragmentManager().executePendingTransactions();
            android.app.DialogFragment dialog =
                    (android.app.DialogFragment) s.getFragmentManager().findFragmentByTag(s.clearHistoryDialogTag);
            // The tap on tvRight is the one expected to clear the history.
            dialog.getView().findViewById(R.id.tvRight).performClick();
        });
        AppTestSupport.waitFor(() -> true);

        assertEquals(0, TranslationsListFragment.translations.size());
        assertEquals(List.of(), stored());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
    }

    /** A stored en→bg item with a dictionary, translit and stale speech flags (bg has no speech). */
    ActivityController<DetailedTranslationActivity> openDetail() {
        // SpeakFrom is stored false and SpeakTo true, the opposite of what en and bg allow. The
        // dictionary string holds one noun entry.
        db.storeTranslation("къща", "house", "kashta", ":::noun:::къща:house, home", "en", "bg", false, true, 1000L);
        TranslationItem item = db.findTranslation("house", "bg", "en");
        Intent intent = new Intent(app, DetailedTranslationActivity.class).putExtra("DetailTranslation", item);
        return Robolectric.buildActivity(DetailedTranslationActivity.class, intent).setup();
    }

    @Test
    public void detailShowsTextsLanguagesDictionaryTranslitAndRefreshedSpeakers() {
        DetailedTranslationActivity detail = openDetail().get();

        View top = detail.findViewById(R.id.itemTransDetail);
        assertEquals("house", TranslateTest.text(top, R.id.tvOriginal));
        assertEquals("къща", TranslateTest.text(top, R.id.tvTranslation));
        assertEquals("ENGLISH", TranslateTest.text(top, R.id.tvLangFrom));
        assertEquals("BULGARIAN", TranslateTest.text(top, R.id.tvLangTo));
        List<String> shown = AppTestSupport.texts(detail.findViewById(R.id.llSynonymParams));
        // The first entry is the translit. Then come the part of speech in capitals, the word, and
        // the meanings split at the space, with the comma kept.
        assertEquals(List.of("kashta", "NOUN", "къща", "house,", "home"), shown);
        assertEquals(View.VISIBLE, top.findViewById(R.id.ivSpeakFrom).getVisibility());
        assertEquals(View.INVISIBLE, top.findViewById(R.id.ivSpeakTo).getVisibility());
        // Opening the detail rewrote the stored flags: SpeakFrom 0 to 1 and SpeakTo 1 to 0.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT SpeakFrom, SpeakTo FROM Translations", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void detailFollowsShowTranslitAfterReturningFromSettings() {
        ActivityController<DetailedTranslationActivity> detail = openDetail();
        assertTrue(AppTestSupport.texts(detail.get().findViewById(R.id.llSynonymParams)).contains("kashta"));
        shadowOf(detail.get()).clickMenuItem(R.id.action_settings);
        detail.pause().stop();
        // Translit is shown at first, so this tap turns it off.
        next(SettingsActivity.class).findViewById(R.id.rlTranslit).performClick();
        detail.restart().resume();

        assertFalse(AppTestSupport.texts(detail.get().findViewById(R.id.llSynonymParams)).contains("kashta"));
    }

    @Test
    public void detailWithoutItemCloses() {
        DetailedTranslationActivity detail = Robolectric.buildActivity(DetailedTranslationActivity.class,
                new Intent(app, DetailedTranslationActivity.class)).create().get();
        // Without the DetailTranslation extra, create alone is enough to finish the activity.
        assertTrue(detail.isFinishing());
    }

    List<RadioButton> radios(Activity activity) {
        List<RadioButton> out = new ArrayList<>();
        // The main word's radio comes first, then the dictionary radios in layout order.
        out.add((RadioButton) activity.findViewById(R.id.radioButtonMain));
        collectRadios(activity.findViewById(R.id.llSynonymParams), out);
        return out;
    }

    static void collectRadios(View view, List<RadioButton> out) {
        if (view.getId() == R.id.radioButton) out.add((RadioButton) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectRadios(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void wordListEditSavesTheChosenWordAsMainTranslation() {
        // Two dictionary entries, licht and leicht, plus the main word make three radios. The last
        // argument, 77, is used to load the item below.
        db.storeTranslationWithWordList("licht", "light", "", ":::noun:::licht:light:::adjective:::leicht:light, easy",
                "en", "de", true, true, 1000L, 77L);
        List<TranslationItem> items = new ArrayList<>();
        TranslationRequester holder = new TranslationRequester();
        holder.setListener(new TranslationRequester.Listener() {
            public void addTranslation(TranslationItem item) { items.add(item); }
            public void addNewTranslation(TranslationItem item, int position) { }
        });
        db.feedTranslationsByTimeStamp(holder, 77L);
        Intent intent = new Intent(app, DetailedTranslationActivity.class)
                .putExtra("DetailTranslation", items.get(0)).putExtra("fromWordlist", true);
        DetailedTranslationActivity detail = Robolectric.buildActivity(DetailedTranslationActivity.class, intent).setup().get();

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        List<RadioButton> radios = radios(detail);
        assertEquals(3, radios.size());
        for (RadioButton rb : radios) assertEquals(View.VISIBLE, rb.getVisibility());
        assertTrue(radios.get(0).isChecked());
        radios.get(1).performClick();
        radios.get(2).performClick();
        // The radios act as one group: checking one unchecks the others.
        assertEquals(List.of(false, false, true), checked(radios));
        shadowOf(detail).clickMenuItem(R.id.action_save);

        Cursor c = db.getReadableDatabase().rawQuery("SELECT WordListMainWord FROM Translations", null);
        assertTrue(c.moveToFirst());
        // The third radio's word, leicht, is saved as the main word.
        assertEquals("leicht", c.getString(0));
        c.close();
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // Reopening edit checks the radio that matches the saved main word.
        assertEquals(List.of(false, false, true), checked(radios(detail)));
    }

    static List<Boolean> checked(List<RadioButton> radios) {
        List<Boolean> out = new ArrayList<>();
        for (RadioButton rb : radios) out.add(rb.isChecked());
        return out;
    }

    @Test
    public void searchListsMatchesAndOpensTheTappedOne() {
        seed("house", "haus", 1000);
        seed("dog", "hund", 2000);
        seed("cat", "katze", 3000);
        startMain(3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        TranslationsSearchActivity search = next(TranslationsSearchActivity.class);
        SearchView searchView = (SearchView) search.findViewById(R.id.searchView);
        ListView results = (ListView) search.findViewById(R.id.lvSearch);

        // h is in house/haus and dog/hund but not in cat/katze, so the match covers original or
        // translation; results are listed oldest first.
        searchView.setQuery("h", false);
        AppTestSupport.waitFor(() -> results.getAdapter().getCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            shown.add(TranslateTest.text(results.getAdapter().getView(i, null, results), R.id.tvOriginal));
        assertEquals(List.of("house", "dog"), shown);
        assertEquals(View.GONE, search.findViewById(R.id.tvEmptySearch).getVisibility());

        // Position 1 is dog, so the detail must show hund.
        results.performItemClick(null, 1, 1);
        DetailedTranslationActivity detail = next(DetailedTranslationActivity.class);
        assertEquals("hund", TranslateTest.text(detail.findViewById(R.id.itemTransDetail), R.id.tvTranslation));

        searchView.setQuery("xyz", false);
        AppTestSupport.waitFor(() -> results.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvEmptySearch).getVisibility());

        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    @Test
    public void deletionRemovesOnlyTheRowWithTheItemsTimestamp() {
        TranslationItem first = seed("house", "haus", 1000);
        // Same texts, different timestamps: only the 1000 row may go.
        seed("house", "haus", 2000);

        db.deleteTranslation(first);

        Cursor c = db.getReadableDatabase().rawQuery("SELECT TimeStamp FROM Translations", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2000, c.getLong(0));
        c.close();
    }

    @Test
    public void searchQueryKeepsQuotesAsText() {
        seed("it's", "es ist", 1000);
        seed("say \"hi\"", "sag hallo", 2000);
        seed("its", "seine", 3000);
        TranslationCursorLoader loader = new TranslationCursorLoader("", app);

        // t's must match it's but not its, and the double quotes must match as plain text.
        Cursor single = loader.queryTranslations("t's");
        Cursor dbl = loader.queryTranslations("\"hi\"");

        assertEquals(1, single.getCount());
        single.moveToFirst();
        assertEquals("it's", single.getString(single.getColumnIndex("Original")));
        assertEquals(1, dbl.getCount());
        dbl.moveToFirst();
        assertEquals("say \"hi\"", dbl.getString(dbl.getColumnIndex("Original")));
        single.close();
        dbl.close();
    }

    @Test
    public void updateTranslationRewritesOnlyTheRowWithTheItemsTimestamp() {
        seed("house", "haus", 1000);
        TranslationItem dog = seed("dog", "hund", 2000);
        seed("cat", "katze", 3000);
        dog.setTranslation("köter");

        // True when the row with the item's timestamp changed; an item with timestamp 4000 matches
        // no row and returns false.
        assertTrue(db.updateTranslation(dog, "köter"));
        assertFalse(db.updateTranslation(db.createTranslation(0, "gone", "en", "de", "", "weg", "", true, true, 4000L), "weg"));

        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT Original, Translation, WordListMainWord FROM Translations ORDER BY TimeStamp", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        // The given word is also written as WordListMainWord, and only in the updated row; the
        // others stay null.
        assertEquals(List.of("house|haus|null", "dog|köter|köter", "cat|katze|null"), rows);
    }

    @Test
    public void newestCardOfALongHistoryFollowsShowTranslitSwitchedInSettings() {
        for (int i = 0; i < 14; i++) seed("word" + i, "wort" + i, 1000 + i);
        // Timestamp 2000 makes this ru row the newest of 15, so it is the open card, at the far
        // end of a long list.
        db.storeTranslation("мир", "world", "mir", "", "en", "ru", true, true, 2000L);
        startMain(15);
        assertTrue(AppTestSupport.texts(TranslateTest.card()).contains("mir"));

        throughSettings(s -> s.findViewById(R.id.rlTranslit).performClick());

        assertFalse(AppTestSupport.texts(TranslateTest.card()).contains("mir"));
    }
}
