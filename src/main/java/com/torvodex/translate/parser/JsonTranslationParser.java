/*
 * Turns a JSON translation response into a TranslationItem as soon as the object is constructed,
 * so getResult is ready right after construction. parse reads the "dict" groups into synonyms, the
 * source language from "src" and the sentences into the text fields. The target language, and the
 * source language when "src" is empty, come from saved LangSettings preferences. Any JSONException
 * from a required key leaves getResult null.
 */
package com.torvodex.translate.parser;

import android.content.Context;

import com.torvodex.translate.AppUtils;
import com.torvodex.translate.HttpTranslateClient;
import com.torvodex.translate.TranslationManager;
import com.torvodex.translate.model.DictionaryEntry;
import com.torvodex.translate.model.TranslationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTranslationParser {

    TranslationItem result;
    Context context;

    public JsonTranslationParser(Context context, String response) {
        this.context = context;
        parse(response);
    }

    public TranslationItem getResult() {
        return result;
    }

    /**
     * Fills original, translation, transliteration and autocorrect on the given item and returns
     * the same object.
     */
    TranslationItem parseSentences(TranslationItem item, JSONObject responseObject) throws JSONException {

        JSONArray sentences = responseObject.getJSONArray("sentences");
        String translation = "";
        String original = "";
        String translit = "";

        for (int i = 0; i < sentences.length(); i++) {
            JSONObject sentence = sentences.getJSONObject(i);
            // The last sentence supplies the transliteration. With more than one sentence, the
            // loop stops there and that last element adds no text. For sentences s0, s1, s2 it
            // joins s0 and s1 and reads translit from s2. A single sentence supplies both its text
            // and translit.
            if (i == sentences.length() - 1) {
                translit = HttpTranslateClient.nullToEmpty(sentence.optString("translit", ""));
                if (i > 0) break;
            }
            // A space goes before each sentence after the first. For example, "A" and "B" become
            // "A B".
            if (i > 0) original += " ";
            original += HttpTranslateClient.nullToEmpty(sentence.getString("orig"));
            // Translation pieces are joined with no separator, unlike original: "t0" and "t1"
            // become "t0t1".
            translation += HttpTranslateClient.nullToEmpty(sentence.getString("trans"));
        }

        item.setOriginal(original);
        item.setTranslation(translation);
        item.setTranslit(translit);

        try {
            // getJSONObject and getString throw when "spell" or "spell_res" is missing, so an
            // absent correction goes to the catch.
            String override = HttpTranslateClient.nullToEmpty(responseObject.getJSONObject("spell").getString("spell_res"));
            item.setAutocorrect(override);
        } catch (JSONException e) {
            item.setAutocorrect(null);
        }

        return item;
    }

    /**
     * Returns null if "dict" is missing or any group lacks "pos", "entry", "word" or
     * "reverse_translation".
     */
    ArrayList<DictionaryEntry> parseDictionary(JSONObject responseObject) {

        JSONArray dictionary;
        ArrayList<DictionaryEntry> entryGroup;

        try {
            dictionary = responseObject.getJSONArray("dict");
            if (dictionary == null) return null;
            entryGroup = new ArrayList<>();

            for (int i = 0; i < dictionary.length(); i++) {

                JSONObject synonym = dictionary.getJSONObject(i);
                if (synonym == null) continue;

                DictionaryEntry entry = new DictionaryEntry();

                entry.setPos(HttpTranslateClient.nullToEmpty(synonym.getString("pos")));

                ArrayList<String> reverseGroup = new ArrayList<>();
                ArrayList<String> wordGroup = new ArrayList<>();

                JSONArray group = synonym.getJSONArray("entry");

                for (int q = 0; q < group.length(); q++) {

                    JSONObject entryObject = group.getJSONObject(q);
                    String word = HttpTranslateClient.nullToEmpty(entryObject.getString("word"));
                    JSONArray reverseTranslation = entryObject.getJSONArray("reverse_translation");

                    // Stays a single space when getString throws because "previous_word" is
                    // absent: the word "house" becomes "house# ".
                    String previous_word = " ";
                    try {
                        previous_word = HttpTranslateClient.nullToEmpty(entryObject.getString("previous_word"));
                    } catch (Exception e) {
                    }

                    wordGroup.add(word + "#" + previous_word);

                    String reverseTrans = "";

                    try {
                        for (int k = 0; k < reverseTranslation.length(); k++) {
                            // Joins entries with ", ": ["a", "b", "c"] becomes "a, b, c".
                            reverseTrans += reverseTranslation.getString(k);

                            if (k != reverseTranslation.length() - 1) {

                                reverseTrans += ", ";
                            }
                        }
                    } catch (JSONException e) {
                        // an unreadable reverse translation stops parsing, keeping the entries read so far
                        return entryGroup;
                    }

                    reverseGroup.add(reverseTrans);
                }

                entry.setWords(wordGroup);
                entry.setReverseTranslations(reverseGroup);
                entryGroup.add(entry);
            }
        } catch (JSONException e) {
            entryGroup = null;
        }
        return entryGroup;
    }

    void parse(String response) {
        result = new TranslationItem();
        try {
            JSONObject responseObject = new JSONObject(response);

            // A null from parseDictionary is passed to serializeGroups unchanged.
            result.setSynonyms(TranslationManager.serializeGroups(parseDictionary(responseObject)));

            // getString throws when "src" is missing, which nulls the whole result.
            String auto = HttpTranslateClient.nullToEmpty(responseObject.getString("src"));
            String langFrom = auto;

            if (auto.isEmpty()) {
                langFrom = AppUtils.getPreference(this.context, "LangSettings", "langFrom");
            }

            result.setLangFrom(langFrom);
            String langTo = AppUtils.getPreference(this.context, "LangSettings", "langTo");
            // The language codes are set on the same object that parseSentences fills and returns.
            result = parseSentences(result, responseObject);

            result.setLangTo(langTo);
        } catch (JSONException e) {
            result = null;
        }
    }
}
