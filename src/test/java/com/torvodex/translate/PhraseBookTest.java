/*
 * Robolectric tests for phrasebooks and their word lists. Data is either seeded straight into
 * TranslationDbHelper through the phrasebook and word helpers or created through the UI. The tests
 * then build PhraseBookActivity or WordlistActivity and wait with AppTestSupport.waitFor until
 * rows or counts appear before reading RecyclerView rows. A phrasebook's lastUpdate value serves
 * as the list key that words point to and that WordlistActivity receives as its id extra. Words
 * added through the UI start a service that the test runs with AppTestSupport.runStartedServices.
 */
package com.torvodex.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.Suggestion;
import com.torvodex.translate.model.WordListItem;
import com.torvodex.translate.pro.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {

    Application app;
    TranslationDbHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new TranslationDbHelper(app);
        AppTestSupport.startStub();
    }

    @After
    public void tearDown() {
        // phraseLabelFollowsTheUserLanguage changes the default locale; putting US back keeps the
        // English labels such as "phrases" that other tests expect.
        Locale.setDefault(Locale.US);
    }

    /**
     * Returns the lastUpdate value because the tests use it as the phrasebook's key. Words are
     * attached to it, and the opened word list receives it as id.
     */
    long phrasebook(String name, String from, String to, long updated) {
        WordListItem item = new WordListItem();
        item.setName(name);
        item.setFromLang(from);
        item.setToLang(to);
        item.setLastUpdate(updated);
        db.addPhraseBookEntry(item);
        return updated;
    }

    void word(String original, String translation, long list, long timeStamp) {
        // Translation comes before original in this call. Every seeded word is en to de and linked
        // to the given list key.
        db.storeTranslationWithWordList(translation, original, "", "", "en", "de", true, true, timeStamp, list);
    }

    PhraseBookActivity openPhrasebooks() {
        PhraseBookActivity activity = Robolectric.buildActivity(PhraseBookActivity.class).setup().get();
        AppTestSupport.waitFor(() -> true);
        return activity;
    }

    static RecyclerView rows(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static View row(Activity activity, int id, int position) {
        return rows(activity, id).getLayoutManager().findViewByPosition(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int flag(View parent, int id) {
        // Flags are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    WordlistActivity openWordlist(long id) {
        Intent intent = new Intent(app, WordlistActivity.class);
        // langs holds the target first (de, then en), the same order PhraseBookActivity sends for
        // an en to de phrasebook.
        intent.putExtra("langs", new String[]{"de", "en"});
        intent.putExtra("id", id);
        WordlistActivity activity = Robolectric.buildActivity(WordlistActivity.class, intent).setup().get();
        // Row 0 is the header, so its appearance marks the first bind.
        AppTestSupport.waitFor(() -> row(activity, R.id.rvWordlist, 0) != null);
        return activity;
    }

    @Test
    public void withoutPhrasebooksBothEmptyViewsShow() {
        PhraseBookActivity activity = openPhrasebooks();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyPhrasebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyPhrasebookHint).getVisibility());
    }

    @Test
    public void listsPhrasebooksWithFlagsCountAndLabel() {
        long travel = phrasebook("Travel", "en", "de", 200L);
        phrasebook("Food", "fr", "ru", 100L);
        word("house", "haus", travel, 1L);
        word("dog", "hund", travel, 2L);

        PhraseBookActivity activity = openPhrasebooks();
        AppTestSupport.waitFor(() -> row(activity, R.id.rvPhrasebooks, 1) != null);
        View first = row(activity, R.id.rvPhrasebooks, 0);
        assertEquals("Travel", text(first, R.id.tvPhraseOriginal));
        // Count 2 comes from the two words seeded under Travel's key; Food has none.
        assertEquals("2", text(first, R.id.tvNumPh));
        assertEquals("phrases", text(first, R.id.tvTextPh));
        assertEquals(R.drawable.en, flag(first, R.id.ivFromPb));
        assertEquals(R.drawable.de, flag(first, R.id.ivToPb));
        // Travel, updated at 200, is expected above Food, updated at 100.
        assertEquals("Food", text(row(activity, R.id.rvPhrasebooks, 1), R.id.tvPhraseOriginal));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyPhrasebook).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndNoMatchShowsEmptySearch() {
        phrasebook("Travel", "en", "de", 200L);
        phrasebook("Food", "fr", "ru", 100L);
        PhraseBookActivity activity = openPhrasebooks();
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.etSearchPhrasebook)).setText("foo");
        // The lower-case query foo matches Food, so the filter is expected to ignore case.
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("Food", text(row(activity, R.id.rvPhrasebooks, 0), R.id.tvPhraseOriginal));

        ((EditText) activity.findViewById(R.id.etSearchPhrasebook)).setText("zzz");
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 0);
        // A query with no match leaves no rows and shows tvEmptySearch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptySearch).getVisibility());
    }

    @Test
    public void makesPhrasebookWithNameAndChosenLanguages() {
        AppUtils.putPreference(app, "LangSettings", "langFrom", "en");
        AppUtils.putPreference(app, "LangSettings", "langTo", "de");
        PhraseBookActivity activity = openPhrasebooks();
        // Tapping the target label starts the chooser for a result, which is taken from the queue
        // below.
        activity.findViewById(R.id.tvPhrasebookTo).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        LanguageChooserActivity chooser = Robolectric.buildActivity(LanguageChooserActivity.class, request).setup().get();
        AppTestSupport.waitFor(() -> true);
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        int position = 0;
        while (!"French".equals(((Suggestion) list.getAdapter().getItem(position)).getName())) position++;
        // The item click passes a null view; the position alone selects French.
        list.performItemClick(null, position, position);
        // The result intent is empty, yet the label is expected to read French. langTo staying de
        // shows that this choice does not change the main screen's target.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("French", text(activity.getWindow().getDecorView(), R.id.tvPhrasebookTo));
        assertEquals("de", AppUtils.getPreference(app, "LangSettings", "langTo"));

        // The first tap comes before a name is typed; only after the name is set is the second tap
        // expected to yield a listed phrasebook.
        activity.findViewById(R.id.btnAddPhrasebook).performClick();
        ((EditText) activity.findViewById(R.id.etPhrasebookName)).setText("Trip");
        activity.findViewById(R.id.btnAddPhrasebook).performClick();
        AppTestSupport.waitFor(() -> row(activity, R.id.rvPhrasebooks, 0) != null);

        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Trip", text(row(activity, R.id.rvPhrasebooks, 0), R.id.tvPhraseOriginal));
        // The source flag comes from the langFrom preference and the target flag from the chooser.
        assertEquals(R.drawable.en, flag(row(activity, R.id.rvPhrasebooks, 0), R.id.ivFromPb));
        assertEquals(R.drawable.fr, flag(row(activity, R.id.rvPhrasebooks, 0), R.id.ivToPb));
    }

    @Test
    public void tappingPhrasebookOpensItsWordList() {
        phrasebook("Travel", "en", "de", 200L);
        PhraseBookActivity activity = openPhrasebooks();
        AppTestSupport.waitFor(() -> row(activity, R.id.rvPhrasebooks, 0) != null);

        row(activity, R.id.rvPhrasebooks, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordlistActivity.class.getName(), started.getComponent().getClassName());
        // The id extra is the lastUpdate value given to phrasebook, and langs is ordered target
        // then source.
        assertEquals(200L, started.getSerializableExtra("id"));
        assertArrayEquals(new String[]{"de", "en"}, (String[]) started.getSerializableExtra("langs"));
    }

    @Test
    public void longPressAsksAndOkDeletesWhileCancelKeeps() {
        phrasebook("Travel", "en", "de", 200L);
        PhraseBookActivity activity = openPhrasebooks();
        AppTestSupport.waitFor(() -> row(activity, R.id.rvPhrasebooks, 0) != null);

        row(activity, R.id.rvPhrasebooks, 0).performLongClick();
        AppTestSupport.waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DeletePhrasebook");
        // tvLeft keeps the phrasebook, so the count stays 1.
        dialog.getView().findViewById(R.id.tvLeft).performClick();
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 1);

        row(activity, R.id.rvPhrasebooks, 0).performLongClick();
        AppTestSupport.waitFor(() -> true);
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DeletePhrasebook");
        // tvRight deletes it. feedPhrases then returns true, the value countsAndDeletesByListKey
        // shows once the only phrasebook is gone.
        dialog.getView().findViewById(R.id.tvRight).performClick();
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 0);
        assertTrue(db.feedPhrases(new PhraseBookRequester()));
    }

    @Test
    public void wordListHeaderShowsFlagsAndCount() {
        word("house", "haus", 200L, 1L);
        WordlistActivity activity = openWordlist(200L);

        View header = row(activity, R.id.rvWordlist, 0);
        // The header flags read en then de even though langs lists de first.
        assertEquals(R.drawable.en, flag(header, R.id.ivFromWd));
        assertEquals(R.drawable.de, flag(header, R.id.ivToWd));
        assertEquals("1", text(header, R.id.tvNumWd));
        // One word gives the singular label phrase.
        assertEquals("phrase", text(header, R.id.tvTextPh));
    }

    @Test
    public void addingWordTranslatesFromSourceToTargetAndListsItFirst() {
        word("dog", "hund", 200L, 1L);
        WordlistActivity activity = openWordlist(200L);

        ((EditText) activity.findViewById(R.id.etInputWordlist)).setText("House");
        activity.findViewById(R.id.btnAddWordlist).performClick();
        // peek leaves the service intent queued so runStartedServices can still run it.
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals("en", service.getStringExtra("langFrom"));
        assertEquals("de", service.getStringExtra("langTo"));
        AppTestSupport.runStartedServices();
        // The header count going from 1 to 2 signals that the new word is stored and shown.
        AppTestSupport.waitFor(() -> "2".equals(text(row(activity, R.id.rvWordlist, 0), R.id.tvNumWd)));

        // Row 1 holds the new word's translation, ahead of the older dog. The input field is
        // cleared after adding.
        assertEquals("haus", text(row(activity, R.id.rvWordlist, 1), R.id.tvTranslation));
        assertEquals("", ((EditText) activity.findViewById(R.id.etInputWordlist)).getText().toString());
        assertEquals(2, db.countTranslations(200L));
    }

    @Test
    public void emptyWordDoesNothingAndOfflineAsksForNetwork() {
        WordlistActivity activity = openWordlist(200L);
        // With empty input the tap starts no service.
        activity.findViewById(R.id.btnAddWordlist).performClick();
        AppTestSupport.waitFor(() -> true);
        assertNull(shadowOf(app).peekNextStartedService());

        // With no active network, a typed word raises the noInternetTag dialog instead of starting
        // the service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.etInputWordlist)).setText("house");
        activity.findViewById(R.id.btnAddWordlist).performClick();
        AppTestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag(activity.noInternetTag) != null);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void searchItemFiltersWordsByOriginal() {
        word("house", "haus", 200L, 1L);
        word("dog", "hund", 200L, 2L);
        WordlistActivity activity = openWordlist(200L);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_list).getActionView();

        // Counts include the header row: 2 means header plus house.
        search.setQuery("hou", false);
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 2);
        assertEquals("house", text(row(activity, R.id.rvWordlist, 1), R.id.tvOriginal));
        // haus is a translation, not an original, so only the header remains and the empty-search
        // view shows.
        search.setQuery("haus", false);
        AppTestSupport.waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptySearchWd).getVisibility());
    }

    @Test
    public void selectedWordsAreDeletedFromListAndDatabase() {
        word("house", "haus", 200L, 1L);
        word("dog", "hund", 200L, 2L);
        WordlistActivity activity = openWordlist(200L);
        // Row 2 existing means both words are bound; dog, seeded second, sits at row 1 and house
        // at row 2.
        AppTestSupport.waitFor(() -> row(activity, R.id.rvWordlist, 2) != null);

        row(activity, R.id.rvWordlist, 1).performLongClick();
        // The long press starts selection, then the delete action is sent straight to the
        // adapter's callback with a null ActionMode.
        activity.adapter.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        // Waits for both the table and the adapter: one word left, plus the header row.
        AppTestSupport.waitFor(() -> db.countTranslations(200L) == 1 && activity.adapter.getItemCount() == 2);

        assertEquals("house", text(row(activity, R.id.rvWordlist, 1), R.id.tvOriginal));
        assertEquals(1, db.countTranslations(200L));
    }

    @Test
    public void tappingWordOpensDetailFromWordListAndHomeReturnsToPhrasebooks() {
        word("house", "haus", 200L, 1L);
        WordlistActivity activity = openWordlist(200L);
        AppTestSupport.waitFor(() -> row(activity, R.id.rvWordlist, 1) != null);

        row(activity, R.id.rvWordlist, 1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedTranslationActivity.class.getName(), detail.getComponent().getClassName());
        // fromWordlist tells the detail screen it was opened from a word list.
        assertTrue(detail.getBooleanExtra("fromWordlist", false));

        // Home is expected to start PhraseBookActivity and finish the word list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(PhraseBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phraseLabelFollowsTheUserLanguage() {
        Locale.setDefault(new Locale("uk"));
        // Ukrainian picks among three forms: 21 ends in 1 and takes the singular and 3 takes the
        // few form. 12 and 11 take the many form, because teens never take the singular or few
        // form.
        assertEquals("фраза фрази фраз фраз", AppUtils.getPhraseLabel(app, 21) + " " + AppUtils.getPhraseLabel(app, 3)
                + " " + AppUtils.getPhraseLabel(app, 12) + " " + AppUtils.getPhraseLabel(app, 11));
        Locale.setDefault(new Locale("ru"));
        // Russian follows the same rule for 1, 24 and 5.
        assertEquals("фраза фразы фраз", AppUtils.getPhraseLabel(app, 1) + " " + AppUtils.getPhraseLabel(app, 24)
                + " " + AppUtils.getPhraseLabel(app, 5));
        Locale.setDefault(Locale.GERMANY);
        // German and US English use the singular only for 1, so 0 and 2 get the plural.
        assertEquals("Phrase Phrasen", AppUtils.getPhraseLabel(app, 1) + " " + AppUtils.getPhraseLabel(app, 0));
        Locale.setDefault(Locale.US);
        assertEquals("phrase phrases", AppUtils.getPhraseLabel(app, 1) + " " + AppUtils.getPhraseLabel(app, 2));
        Locale.setDefault(Locale.FRANCE);
        // French is expected to get an empty label.
        assertEquals("", AppUtils.getPhraseLabel(app, 1));
    }

    @Test
    public void historyTranslationAndClearHistoryLeavePhrasebookWords() {
        // Builds a Pets phrasebook through the UI, then adds cat and dog through its word list.
        // Each word waits for its service, runs it, then waits until row 1 shows that word, since
        // the newest word is listed first.
        AppUtils.putPreference(app, "LangSettings", "langFrom", "en");
        AppUtils.putPreference(app, "LangSettings", "langTo", "de");
        PhraseBookActivity phrasebooks = openPhrasebooks();
        phrasebooks.findViewById(R.id.btnAddPhrasebook).performClick();
        ((EditText) phrasebooks.findViewById(R.id.etPhrasebookName)).setText("Pets");
        phrasebooks.findViewById(R.id.btnAddPhrasebook).performClick();
        AppTestSupport.waitFor(() -> row(phrasebooks, R.id.rvPhrasebooks, 0) != null);
        row(phrasebooks, R.id.rvPhrasebooks, 0).performClick();
        WordlistActivity words = Robolectric.buildActivity(WordlistActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (String word : new String[]{"cat", "dog"}) {
            ((EditText) words.findViewById(R.id.etInputWordlist)).setText(word);
            words.findViewById(R.id.btnAddWordlist).performClick();
            AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            AppTestSupport.runStartedServices();
            AppTestSupport.waitFor(() -> row(words, R.id.rvWordlist, 1) != null && word.equals(text(row(words, R.id.rvWordlist, 1), R.id.tvOriginal)));
        }

        // Translating cat on the main screen adds a history entry beside the phrasebook words.
        // Clearing history should remove that entry and leave the phrasebook words.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TranslateTest.translate(main.get(), "cat");
        assertEquals("katze", TranslateTest.text(TranslateTest.card(), R.id.tvTranslation));
        // Main is paused and stopped before settings opens and restarted and resumed afterwards,
        // like leaving and returning to it.
        main.pause().stop();
        SettingsActivity settings = SettingsTest.openSettings(main.get());
        settings.findViewById(R.id.rlClearHistory).performClick();
        AppTestSupport.waitFor(() -> settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag) != null);
        ((DialogFragment) settings.getFragmentManager().findFragmentByTag(settings.clearHistoryDialogTag)).getView().findViewById(R.id.tvRight).performClick();
        settings.finish();
        main.restart().resume();
        AppTestSupport.waitFor(() -> true);
        // The static history list is expected to be empty after returning.
        assertEquals(0, TranslationsListFragment.translations.size());

        PhraseBookActivity reopened = openPhrasebooks();
        AppTestSupport.waitFor(() -> row(reopened, R.id.rvPhrasebooks, 0) != null);
        // The phrasebook still counts 2 words, with dog above cat.
        assertEquals("2", text(row(reopened, R.id.rvPhrasebooks, 0), R.id.tvNumPh));
        row(reopened, R.id.rvPhrasebooks, 0).performClick();
        WordlistActivity list = Robolectric.buildActivity(WordlistActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppTestSupport.waitFor(() -> row(list, R.id.rvWordlist, 2) != null);
        assertEquals("dog", text(row(list, R.id.rvWordlist, 1), R.id.tvOriginal));
        assertEquals("cat", text(row(list, R.id.rvWordlist, 2), R.id.tvOriginal));
    }

    @Test
    public void countsAndDeletesByListKey() {
        word("house", "haus", 200L, 1L);
        word("dog", "hund", 300L, 2L);
        // This translation has no list key, so it does not add to the count for 200.
        db.storeTranslation("cat", "katze", "", "", "en", "de", true, true, 3L);
        assertEquals(1, db.countTranslations(200L));
        // A key with no words counts 0.
        assertEquals(0, db.countTranslations(400L));

        phrasebook("Travel", "en", "de", 200L);
        // Key 0 matches no phrasebook, so nothing is deleted. feedPhrases, given a requester whose
        // listener does nothing, returns false; after deleting by key 200 it returns true.
        db.deletePhraseBookEntry(0L);
        assertTrue(!db.feedPhrases(new PhraseBookRequester() {{ listener = item -> { }; }}));
        db.deletePhraseBookEntry(200L);
        assertTrue(db.feedPhrases(new PhraseBookRequester()));
    }
}
