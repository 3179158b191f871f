/*
 * Turns translation data into JSON text. itemToJson flattens one TranslationItem into an object
 * with a synonyms flag, and wordToJson wraps a record's item together with that item's JSON
 * embedded as a string value.
 */
package com.torvodex.translate;

import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.model.TranslationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer
{
    /**
     * Reused by wordToJson, so each call replaces the previous object, and concurrent calls on one
     * instance would overwrite each other's object.
     */
    private JSONObject jsonObject;

    public String wordToJson(TranslationRecord record)
    {
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("text", record.getItem().getOriginal());
            jsonObject.put("translate", record.getItem().getTranslation());
            // itemToJson returns a String, so the nested item is stored as an escaped string
            // rather than a JSON object, and a reader has to parse it a second time.
            jsonObject.put("json", itemToJson(record.getItem()));
            // The key is written as "timastamp", and any reader has to use that exact spelling.
            jsonObject.put("timastamp", record.getItem().getTimeStamp());
        } catch (JSONException e)
        {
            // If a put fails, the partly filled object is still returned.
            System.err.println("Json Exception jetJsonWord - " + e);
        }
        return jsonObject.toString();
    }

    public String itemToJson(TranslationItem translationItem)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // org.json's put removes the key when the value is null, so missing item fields are
            // simply absent from the output.
            jsonObject.put("original", translationItem.getOriginal());
            jsonObject.put("transliteration", translationItem.getTranslit());
            jsonObject.put("translation", translationItem.getTranslation());
            jsonObject.put("autocorrection", translationItem.getAutocorrect());
            jsonObject.put("langFrom", translationItem.getLangFrom());
            jsonObject.put("langTo", translationItem.getLangTo());
            jsonObject.put("synonyms", translationItem.getSynonyms());

            // Synonyms "big, large" give flag true; null or "" give false.
            if (translationItem.getSynonyms() !=null && !translationItem.getSynonyms().equals(""))
                jsonObject.put("flag", true);
            else
                jsonObject.put("flag", false);
        } catch (JSONException e)
        {
            System.err.println("Json Exception jenerateJsonFromItem - "+e);
        }
        return jsonObject.toString();
    }
}
