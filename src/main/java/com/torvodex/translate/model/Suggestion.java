/*
 * Holds one list row: either a full entry with id, text, language code, extra code, score and a
 * selected flag, or a text-only header.
 */
package com.torvodex.translate.model;

public class Suggestion {

    private int score = 0;
    /**
     * Defaults to -1, which getFlagRes returns for header rows.
     */
    private int id = -1;
    private String text;
    private String lang;
    private String extra;
    private boolean flag;
    private boolean placeholder = false;


    /**
     * Leaves score at 0 and placeholder false.
     */
    public Suggestion(int id, String text, String lang, String extra, boolean flag) {
        this.id = id;
        this.text = text;
        this.lang = lang;
        this.extra = extra;
        this.flag = flag;
    }

    public Suggestion(int id, String text, String lang, String extra, int score, boolean flag) {
        this.id = id;
        this.text = text;
        this.lang = lang;
        this.extra = extra;
        this.score = score;
        this.flag = flag;
    }

    /**
     * Only this constructor sets placeholder, so isHeader() is true only for text-only
     * suggestions.
     */
    public Suggestion(String text) {
        this.text = text;
        this.placeholder = true;
    }

    public boolean isSelected() {
        return flag;
    }

    public boolean isHeader() {
        return placeholder;
    }

    /**
     * Returns the id field, not a separate resource field.
     */
    public int getFlagRes() {
        return id;
    }

    public String getName() {
        return text;
    }

    public String getCode() {
        return lang;
    }

    /**
     * Returns the score field; it is 0 unless the six-argument constructor set it.
     */
    public int getType() {
        return score;
    }

    public String getSecondaryCode() {
        return extra;
    }

}
