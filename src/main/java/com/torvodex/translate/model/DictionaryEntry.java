/*
 * Holds one dictionary group: a part-of-speech string plus two parallel lists, one of words and
 * one of reverse translations.
 */
package com.torvodex.translate.model;

import java.util.ArrayList;

public class DictionaryEntry {
    /**
     * Index i here belongs with index i of words; the parser fills both lists in the same loop.
     */
    ArrayList<String> reverseTranslations = new ArrayList<>();
    String pos = "";
    ArrayList<String> words = new ArrayList<>();

    public ArrayList<String> getReverseTranslations() {
        return reverseTranslations;
    }

    public void setPos(String p) {
        pos = p;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter.
     */
    public void setReverseTranslations(ArrayList<String> reverseTranslations) {
        this.reverseTranslations = reverseTranslations;
    }

    public ArrayList<String> getWords() {
        return words;
    }

    public void setWords(ArrayList<String> words) {
        this.words = words;
    }

    public String getPos() {
        return pos;
    }
}
