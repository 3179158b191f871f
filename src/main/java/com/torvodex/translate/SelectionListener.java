/*
 * Receives SelectionTracker's reports of per-holder selection changes and of selection mode
 * turning on or off.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;

public interface SelectionListener
{
    void onItemSelectionChanged(RecyclerView.ViewHolder vh, boolean isSelected);
    void onSelectionModeChanged(boolean isSelectionMode);
}
