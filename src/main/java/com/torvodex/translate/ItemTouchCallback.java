package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;

/**
 * Интерфейс обратных вызовов для элементов RecyclerView
 */

public interface ItemTouchCallback {

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    /**
     * Lets the implementer turn off swiping for single rows.
     */
    boolean isItemSwipeable(RecyclerView.ViewHolder viewHolder);
}
