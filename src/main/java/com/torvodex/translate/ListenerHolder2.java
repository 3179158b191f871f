package com.torvodex.translate;

import com.torvodex.translate.model.WordListItem;

/**
 * Same shape as ListenerHolder, but for word list selection.
 */
public class ListenerHolder2 {

    public Marker2 callback;
    public OnSelectedListener listener;

    void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    void setCallback(ListenerHolder2.Marker2 callback) {
        this.callback = callback;
    }

    /**
     * Empty tag type used only to type the callback slot.
     */
    interface Marker2 {

    }

    public interface OnSelectedListener {

        void onSelected(WordListItem item);
    }
}
