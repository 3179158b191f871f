package com.torvodex.translate;

import com.torvodex.translate.model.WordListItem;

/**
 * Same shape as TranslationRequester, but for the phrasebook list.
 */
public class PhraseBookRequester {

    public Marker callback;
    public Listener listener;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setCallback(PhraseBookRequester.Marker callback) {
        this.callback = callback;
    }

    /**
     * Empty tag type used only to type the callback slot.
     */
    interface Marker {

    }

    public interface Listener {

        void addPhrase(WordListItem item);
    }
}
