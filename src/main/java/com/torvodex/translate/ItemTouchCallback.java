package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;

/**
 * Интерфейс обратных вызовов для элементов RecyclerView
 */

public interface ItemTouchCallback {

    void onItemSelected(RecyclerView.x viewHolder);

    boolean isItemSwipeable(RecyclerView.x viewHolder);
}
