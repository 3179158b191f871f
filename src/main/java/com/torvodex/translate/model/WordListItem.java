/*
 * Describes one word list: a name, source and target language codes and a last-update value, with
 * getters, setters and a readable toString.
 */
package com.torvodex.translate.model;

public class WordListItem {

    private String fromLang = "";
    /**
     * Starts at -1 until setLastUpdate is called.
     */
    private long lastUpdate = -1;
    private String name = "";
    private String toLang = "";

    public String getFromLang() {
        return fromLang;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setFromLang(String fromLang) {
        this.fromLang = fromLang;
    }

    public String getToLang() {
        return toLang;
    }

    public void setToLang(String toLang) {
        this.toLang = toLang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String toString() {
        // Prints every field, with lastUpdate wrapped in quotes like the strings.
        return "WordListItem{" +
                " fromLang='" + fromLang + '\'' +
                ", toLang='" + toLang + '\'' +
                ", name='" + name + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                " }";
    }
}
