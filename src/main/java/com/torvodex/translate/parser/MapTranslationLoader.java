/*
 * Builds a TranslationItem from a string map as soon as the object is constructed. The map keys
 * used are "transl", "from" and "orig". The target language comes from the saved LangSettings
 * preference. A missing or empty translation leaves getResult null.
 */
package com.torvodex.translate.parser;

import android.content.Context;

import com.torvodex.translate.AppUtils;
import com.torvodex.translate.model.TranslationItem;

import java.util.HashMap;

import org.json.JSONException;

public class MapTranslationLoader {

    TranslationItem result;
    Context context;

    public MapTranslationLoader(Context context, HashMap<String, String> values) {
        this.context = context;
        load(values);
    }

    public TranslationItem getResult() {
        return result;
    }

    /**
     * Throws JSONException only to signal a null or empty translation, so load can share one
     * failure path.
     */
    TranslationItem applyTranslation(TranslationItem item, String translation) throws JSONException {
        if (translation == null || translation.isEmpty()) throw new JSONException("Exception");
        item.setTranslation(translation);
        return item;
    }


    void load(HashMap<String, String> values) {
        result = new TranslationItem();
        try {

            String langTo = AppUtils.getPreference(this.context, "LangSettings", "langTo");

            result = applyTranslation(result, values.get("transl"));
            // Map input carries no dictionary groups, so synonyms stay empty.
            result.setSynonyms("");

            String langFrom = values.get("from");

            // A missing or empty "from" value falls back to the saved langFrom preference.
            if (langFrom == null || langFrom.isEmpty()) {
                langFrom = AppUtils.getPreference(this.context, "LangSettings", "langFrom");
            }

            result.setLangFrom(langFrom);
            result.setLangTo(langTo);
            // Stored as found, so a missing "orig" key sets original to null.
            result.setOriginal(values.get("orig"));
            result.setAutocorrect(null);
        } catch (JSONException e) {
            result = null;
        }
    }
}
