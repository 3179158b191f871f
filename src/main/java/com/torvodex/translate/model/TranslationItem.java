/*
 * Carries one translation result: original and translated text, transliteration, autocorrect text
 * and an optional nested autocorrect item, language codes with speech-support flags, serialized
 * synonyms, a time stamp and a word-list id. Parsers fill it through setters and callers read it
 * back. Because it is Serializable, any nested autocorrectItem is serialized along with it.
 */
package com.torvodex.translate.model;

import java.io.Serializable;

public class TranslationItem implements Serializable {
    private int id;
    /**
     * Text fields start empty rather than null; extraInfo is the only String left null until set.
     */
    private String translation = "";
    private String original = "";
    private String autocorrect = "";
    /**
     * Another item of the same type; toString prints it recursively, and it must also be
     * serializable.
     */
    private TranslationItem autocorrectItem;
    private String translit = "";
    private String langFrom = "";
    private String langTo = "";
    private String synonyms = "";
    private boolean langFromSpeakSupported = false;
    private boolean langToSpeakSupported = false;
    /**
     * Starts at -1 until setTimeStamp is called.
     */
    private long timeStamp = -1;
    /**
     * Starts at -1 until setWordlist is called.
     */
    private long wordlist = -1;
    private String extraInfo;
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWordlist(long wordlist) {
        this.wordlist = wordlist;
    }

    public void setAutocorrectItem(TranslationItem autocorrectItem) {
        this.autocorrectItem = autocorrectItem;
    }

    /**
     * The Long is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setLangFromSpeakSupported(boolean langFromSpeakSupported) {
        this.langFromSpeakSupported = langFromSpeakSupported;
    }

    public String getTranslation() {
        return translation;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setLangToSpeakSupported(boolean langToSpeakSupported) {
        this.langToSpeakSupported = langToSpeakSupported;
    }

    public String getOriginal() {
        return original;
    }

    /**
     * Parsers store null here when no spelling correction is present, so readers must expect null
     * despite the "" default.
     */
    public void setAutocorrect(String autocorrect) {
        this.autocorrect = autocorrect;
    }

    public String getAutocorrect() {
        return autocorrect;
    }

    public void setTranslit(String translit) {
        this.translit = translit;
    }

    public String getTranslit() {
        return translit;
    }

    public void setLangFrom(String langFrom) {
        this.langFrom = langFrom;
    }

    public String getLangFrom() {
        return langFrom;
    }

    public void setLangTo(String langTo) { this.langTo = langTo; }

    public String getLangTo() {
        return langTo;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }

    public String getSynonyms() {
        return synonyms;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Boxes the primitive field, so the result is never null; it is -1 if never set.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public long getWordlist() {
        return wordlist;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isLangFromSpeakSupported() {
        return langFromSpeakSupported;
    }

    public boolean isLangToSpeakSupported() {
        return langToSpeakSupported;
    }

    public TranslationItem getAutocorrectItem() {
        return autocorrectItem;
    }

    @Override
    public String toString() {
        // Lists every field except extraInfo; autocorrectItem appears through its own toString, or
        // as null.
        return "TranslationItem{" +
                "id=" + id +
                ", translation='" + translation + '\'' +
                ", original='" + original + '\'' +
                ", autocorrect='" + autocorrect + '\'' +
                ", autocorrectItem='" + autocorrectItem + '\'' +
                ", translit='" + translit + '\'' +
                ", langFrom='" + langFrom + '\'' +
                ", langTo='" + langTo + '\'' +
                ", synonyms='" + synonyms + '\'' +
                ", langFromSpeakSupported=" + langFromSpeakSupported +
                ", langToSpeakSupported=" + langToSpeakSupported +
                ", timeStamp=" + timeStamp +
                ", wordlist=" + wordlist +
                '}';
    }
}
