/*
 * Pairs a TranslationItem with an id and source and target language codes, and renders itself as
 * JSON through JsonSerializer.
 */
package com.torvodex.translate.model;

import com.torvodex.translate.JsonSerializer;

public class TranslationRecord {
    /**
     * Starts at -1; no setter is present, so it stays -1 unless assigned some other way.
     */
    private long id = -1;
    private TranslationItem item = new TranslationItem();
    private String fromLang = "";
    private String toLang = "";

    public String getFromLang() {
        return fromLang;
    }

    public String getToLang() {
        return toLang;
    }

    public TranslationItem getItem() {
        return item;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return new JsonSerializer().wordToJson(this);
    }
}
