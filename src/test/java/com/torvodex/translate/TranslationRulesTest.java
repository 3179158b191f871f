package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.LinearLayout;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.database.TranslationsProvider;
import com.torvodex.translate.model.DictionaryEntry;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.parser.JsonTranslationParser;
import com.torvodex.translate.parser.MapTranslationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationRulesTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.putPreference(app, "LangSettings", "langFrom", "en");
        AppUtils.putPreference(app, "LangSettings", "langTo", "de");
    }

    TranslationItem parse(String json) {
        return new JsonTranslationParser(app, json).getResult();
    }

    @Test
    public void parserReadsSentencesTranslitAndSpelling() {
        TranslationItem item = parse("{\"src\":\"en\",\"sentences\":[{\"orig\":\"A\",\"trans\":\"a\"},{\"orig\":\"B\",\"trans\":\"b\"},"
                + "{\"translit\":\"t\"}],\"spell\":{\"spell_res\":\"C\"}}");
        assertEquals("A B", item.getOriginal());
        assertEquals("ab", item.getTranslation());
        assertEquals("t", item.getTranslit());
        assertEquals("C", item.getAutocorrect());
        assertEquals("en", item.getLangFrom());
        assertEquals("de", item.getLangTo());
        assertEquals("", item.getSynonyms());
    }

    @Test
    public void parserFallsBackToSavedSourceAndNeedsSrc() {
        TranslationItem item = parse("{\"src\":\"\",\"sentences\":[{\"orig\":\"x\",\"trans\":\"y\",\"translit\":\"z\"}]}");
        assertEquals("en", item.getLangFrom());
        assertEquals("z", item.getTranslit());
        assertNull(item.getAutocorrect());

        assertNull(parse("{\"sentences\":[{\"orig\":\"x\",\"trans\":\"y\"}]}"));
        assertNull(parse("not json"));
    }

    @Test
    public void parserSerializesDictionaryGroups() {
        TranslationItem item = parse("{\"src\":\"en\",\"sentences\":[{\"orig\":\"home\",\"trans\":\"haus\"}],\"dict\":["
                + "{\"pos\":\"noun\",\"entry\":[{\"word\":\"haus\",\"reverse_translation\":[\"house\",\"home\"],\"previous_word\":\"das\"},"
                + "{\"word\":\"heim\",\"reverse_translation\":[\"home\"]}]}]}");
        assertEquals(":::noun:::haus#das:house, home::heim# :home", item.getSynonyms());
    }

    @Test
    public void serializedGroupsRenderAsPartOfSpeechAndAtMostThreeReverseTranslations() {
        DictionaryEntry verb = new DictionaryEntry();
        verb.setPos("verb");
        verb.setWords(new ArrayList<>(Arrays.asList("gehen#", "laufen# ")));
        verb.setReverseTranslations(new ArrayList<>(Arrays.asList("go, walk, leave, run", "run")));
        String serialized = TranslationManager.serializeGroups(new ArrayList<>(Arrays.asList(verb)));

        TranslationItem item = new TranslationItem();
        item.setLangTo("de");
        item.setSynonyms(serialized);
        LinearLayout container = new LinearLayout(app);
        new TranslationView(app, item, null).renderTranslationBlock(serialized, container, 0);

        List<String> texts = AppTestSupport.texts(container);
        assertEquals(Arrays.asList("VERB", "gehen", "go,", "walk,", "leave", "laufen", "run"), texts);
    }

    @Test
    public void translatorCodesForTheFallbackService() {
        TranslationManager manager = new TranslationManager(app);
        assertEquals("", manager.toTranslatorCode("auto"));
        assertEquals("sr-Cyrl", manager.toTranslatorCode("sr"));
        assertEquals("zh-CHS", manager.toTranslatorCode("zh-CN"));
        assertEquals("zh-CHT", manager.toTranslatorCode("zh-TW"));
        assertEquals("fr", manager.toTranslatorCode("fr"));
    }

    @Test
    public void fallbackAnswerWithoutTranslationIsNoResult() {
        HashMap<String, String> values = new HashMap<>();
        values.put("from", "");
        values.put("orig", "x");
        values.put("transl", "");
        assertNull(new MapTranslationLoader(app, values).getResult());

        values.put("transl", "y");
        TranslationItem item = new MapTranslationLoader(app, values).getResult();
        assertEquals("en", item.getLangFrom());
        assertEquals("y", item.getTranslation());
    }

    @Test
    public void historyKeepsOneRowPerPhraseAndLanguagePair() {
        TranslationDbHelper db = new TranslationDbHelper(app);
        db.addTranslation("haus", "house", "", "", "en", "de", true, true, 1L);
        db.addTranslation("haus", "house", "", "", "en", "de", true, true, 2L);
        db.addTranslation("maison", "house", "", "", "en", "fr", true, true, 3L);

        Cursor cursor = app.getContentResolver().query(TranslationsProvider.contentUri, null, null, null, "TimeStamp ASC");
        List<Long> stamps = new ArrayList<>();
        while (cursor.moveToNext()) stamps.add(cursor.getLong(cursor.getColumnIndex("TimeStamp")));
        cursor.close();
        assertEquals(Arrays.asList(2L, 3L), stamps);
    }

    @Test
    public void itemWithoutSynonymsSerializesWithFlagOff() {
        TranslationItem item = new TranslationItem();
        item.setSynonyms(null);
        assertTrue(new JsonSerializer().itemToJson(item).contains("\"flag\":false"));
    }
}
