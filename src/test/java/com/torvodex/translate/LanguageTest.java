/*
 * Robolectric tests of choosing the translation language pair. Each test gets a freshly set-up
 * MainActivity from setUp. Most tests tap one side of the language panel, build the
 * LanguageChooserActivity from the intent that tap queued, and click a list entry. The chooser's
 * result is then fed back into the main screen. Assertions read the panel labels and the
 * LangSettings preferences, and two tests call TranslationDbHelper and AppUtils directly.
 */
package com.torvodex.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.Suggestion;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    Application app;
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a panel side and opens the chooser that the tap started. */
    LanguageChooserActivity openChooser(int sideId) {
        main.findViewById(sideId).performClick();
        // peekNextStartedActivityForResult leaves the request queued, so pick can later take it
        // with getNextStartedActivityForResult and answer that same request.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        LanguageChooserActivity chooser = Robolectric.buildActivity(LanguageChooserActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> true);
        return chooser;
    }

    static ListView list(LanguageChooserActivity chooser) {
        return (ListView) chooser.findViewById(android.R.id.list);
    }

    /**
     * Linear scan of the adapter by display name. An absent name fails the test with an
     * AssertionError naming it, rather than returning a position.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Suggestion) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        throw new AssertionError(name + " not listed");
    }

    /** Picks a language by name and hands the chooser's result back to the main screen. */
    void pick(LanguageChooserActivity chooser, String name) {
        ListView list = list(chooser);
        int position = position(list, name);
        // getView builds a real row for the click, and the position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A result is handed back only if the chooser is finishing. In the refused case the
        // chooser is expected to stay open, so nothing reaches the main screen and its old pair
        // stays.
        if (chooser.isFinishing()) {
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        }
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartSetsPairFromDeviceLanguage() {
        // With fresh preferences, the first start is expected to store en as source and de as
        // target and to show their names on the panel.
        assertEquals("en", AppUtils.getPreference(app, "LangSettings", "langFrom"));
        assertEquals("de", AppUtils.getPreference(app, "LangSettings", "langTo"));
        assertEquals("English", shown(main, R.id.tvPanelFrom));
        assertEquals("German", shown(main, R.id.tvPanelTo));
    }

    @Test
    public void choosingFromLanguageShowsItAndRecordsIt() {
        pick(openChooser(R.id.tvPanelFrom), "French");

        assertEquals("French", shown(main, R.id.tvPanelFrom));
        assertEquals("fr", AppUtils.getPreference(app, "LangSettings", "langFrom"));
        // Choosing a source language also records the SttTag preference, fr-FR for fr.
        assertEquals("fr-FR", AppUtils.getPreference(app, "LangSettings", "SttTag"));

        // Reopening the chooser shows recent languages first: entry 0 is a header and entry 1 is
        // the just-picked French, marked selected.
        LanguageChooserActivity again = openChooser(R.id.tvPanelFrom);
        Suggestion recent = (Suggestion) list(again).getAdapter().getItem(1);
        assertEquals("French", recent.getName());
        assertTrue(recent.isSelected());
        assertTrue(((Suggestion) list(again).getAdapter().getItem(0)).isHeader());
    }

    @Test
    public void choosingToLanguageShowsIt() {
        pick(openChooser(R.id.tvPanelTo), "Russian");

        assertEquals("Russian", shown(main, R.id.tvPanelTo));
        assertEquals("ru", AppUtils.getPreference(app, "LangSettings", "langTo"));
        // Changing the target leaves the source as it was.
        assertEquals("en", AppUtils.getPreference(app, "LangSettings", "langFrom"));
    }

    @Test
    public void searchFieldFiltersByNameAndClearingRestores() {
        LanguageChooserActivity chooser = openChooser(R.id.tvPanelTo);
        int all = list(chooser).getAdapter().getCount();

        ((EditText) chooser.findViewById(R.id.etSearchLanguage)).setText("ian");
        // The count may change only after setText returns, so the test waits for it to differ
        // before reading entries.
        AppTestSupport.waitFor(() -> list(chooser).getAdapter().getCount() != all);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(chooser).getAdapter().getCount(); i++)
            names.add(((Suggestion) list(chooser).getAdapter().getItem(i)).getName());
        // Substring match: "ian" keeps each name containing it, listed in alphabetical order.
        assertEquals(java.util.Arrays.asList("Bulgarian", "Croatian", "Italian", "Russian", "Ukrainian"), names);

        ((EditText) chooser.findViewById(R.id.etSearchLanguage)).setText("");
        // Clearing the field restores the full count, and a pick made afterwards still reaches the
        // main screen.
        AppTestSupport.waitFor(() -> list(chooser).getAdapter().getCount() == all);
        pick(chooser, "Italian");
        assertEquals("Italian", shown(main, R.id.tvPanelTo));
    }

    @Test
    public void choosingTheOtherSidesLanguageIsRefused() {
        LanguageChooserActivity chooser = openChooser(R.id.tvPanelTo);
        // English is already the source from the first-start pair, so choosing it as target is
        // refused. The chooser stays open, a same_languages_mes toast shows, and langTo stays de.
        pick(chooser, "English");

        assertFalse(chooser.isFinishing());
        assertEquals(app.getString(R.string.same_languages_mes), ShadowToast.getTextOfLatestToast());
        assertEquals("de", AppUtils.getPreference(app, "LangSettings", "langTo"));
    }

    @Test
    public void recentLanguagesAreNewestFirstAndAtMostEight() {
        TranslationDbHelper db = new TranslationDbHelper(app);
        // Nine tags added newest-first give ja nl pt pl it es ru fr de; capping at eight drops de.
        // Re-adding fr moves it to the front without a duplicate: fr ja nl pt pl it es ru.
        for (String tag : new String[]{"de", "fr", "ru", "es", "it", "pl", "pt", "nl", "ja"}) db.addCurrentLang(tag);
        db.addCurrentLang("fr");

        assertArrayEquals(new String[]{"fr", "ja", "nl", "pt", "pl", "it", "es", "ru"}, db.getLangTags());
    }

    @Test
    public void languagePairFallsBackToEntryTen() {
        assertArrayEquals(new String[]{"ru", "Russian"}, AppUtils.getLanguagePair(app, "ru"));
        // An unknown tag such as xx falls back to the English pair instead of failing.
        assertArrayEquals(new String[]{"en", "English"}, AppUtils.getLanguagePair(app, "xx"));
    }
}
