/*
 * Added to a RecyclerView as an item-touch listener, it intercepts every touch and then drops it
 * in the empty onTouchEvent, so neither the items nor the list react to touches.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class TouchBlocker implements RecyclerView.OnItemTouchListener
{
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}
