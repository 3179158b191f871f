/*
 * Reacts to scrolling of the translations list in two ways: it loads more entries when the last
 * visible row is near the end of a page, and it shows, hides or rotates a floating scroll button.
 * Each onScrolled call starts two new threads, one running LoadMoreRunnable and one running
 * FabUpdateRunnable. Both threads compare the last visible position with the cached itemCount. The
 * button animations, the count update and the adapter refresh are posted through
 * fragment.uiThread. itemCount changes only when a posted UpdateItemCountRunnable runs, so a check
 * can still use the count set during an earlier scroll.
 */
package com.torvodex.translate;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FabScrollListener extends RecyclerView.OnScrollListener{
    TranslationsListFragment fragment;

    FloatingActionButton fab;
    CustomLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Adapter item count cached by UpdateItemCountRunnable; it stays 0 until the first scroll has
     * posted an update.
     */
    int itemCount;
    /**
     * Durations in milliseconds, as ViewPropertyAnimator.setDuration expects.
     */
    final int scaleDuration=70;
    final int rotateDuration=170;
    /**
     * Item counts of minPosition or minPosition + 1, that is 0 or 1, hide the button instead of
     * showing it.
     */
    final int minPosition = 0;
    /**
     * rotation() animates to this absolute angle rather than by it, so a button already at 180
     * degrees does not turn further.
     */
    final int rotationAngle =180;


    FabScrollListener(TranslationsListFragment fragment){
        this.fragment = fragment;
        fab = fragment.getScrollFab();
        // The list is read from a static field of the fragment and must already have a
        // CustomLayoutManager set, or the cast below fails.
        recyclerView = TranslationsListFragment.recyclerView;
        layoutManager = (CustomLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * Scales the button back to full size; it is only called from runnables posted to the UI
     * thread.
     */
    private void animateFabShow(View fab){

        fab.animate().scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(scaleDuration)
                .start();
    }

    /*Animates the floating action button to hide*/
    private void animateFabHide(View fab){

        // Scale 0 keeps the view in the layout but draws nothing; rotateFab reads this zero scale
        // to decide whether to skip animating.
        fab.animate().scaleX(0.0f).scaleY(0.0f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(scaleDuration)
                .start();
    }

    /*Animate the fab to rotate half a circle*/
    private void rotateFab(View fab){
        // If the button was already fully hidden before this call, it is turned instantly;
        // otherwise the turn is animated over rotateDuration.
        if(fab.getScaleX() == 0.0f)
            fab.setRotation(rotationAngle);
        else
            fab.animate()
                    .rotation(rotationAngle)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(rotateDuration)
                    .start();
    }


    /**
     * Runs on a new thread for each scroll. It asks the fragment to load more when the last
     * visible row is exactly half a page before the last item or is the last item. Example: with
     * itemCount 40 and AppUtils.visibleCount 20 the checks match positions 29 (40 - 1 - 10) and 39
     * only. When loadTranslations returns false, an adapter refresh is posted instead.
     */
    class LoadMoreRunnable implements Runnable{

        @Override
        public void run() {

            // The new count is only queued here, so the checks below can still read the value left
            // by an earlier post.
            fragment.uiThread.post(new UpdateItemCountRunnable());

            try {
                if (
                        (recyclerView.getAdapter() != null && layoutManager.findLastVisibleItemPosition() == itemCount - 1 - AppUtils.visibleCount / 2) //we are at the middle of the current page
                                ||
                                layoutManager.findLastVisibleItemPosition() == itemCount - 1 //the end of the page has been reached
                        ) {

                    //load the next set, refresh manually when nothing was loaded
                    if(!fragment.loadTranslations())
                        fragment.uiThread.post(new RefreshAdapterRunnable());
                }
            }catch (Exception e){
                // Any exception from the checks or from loading is printed to standard error, and
                // that scroll event has no further effect.
                System.err.println(e);
            }

        }

        class RefreshAdapterRunnable implements Runnable{
                @Override
                public void run() {
                    // Marks visibleCount rows starting at the current translations size, the range
                    // just past the loaded entries, as changed so that they are rebound.
                    recyclerView.getAdapter().notifyItemRangeChanged(TranslationsListFragment.translations.size(),AppUtils.visibleCount);
                }
        }

        class UpdateItemCountRunnable implements Runnable{

            @Override
            public void run() {
                // Reads the count on the UI thread; the background runnables only read the cached
                // field.
                itemCount = recyclerView.getAdapter().getItemCount();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Both threads share the single runnable instances below, so several runs can overlap
        // during a fling.
        new Thread(loadMoreRunnable).start();
        new Thread(fabRunnable).start();
    }

    Runnable loadMoreRunnable = new LoadMoreRunnable();
    Runnable fabRunnable = new FabUpdateRunnable();

    /**
     * Does nothing unless the "History" setting flag is on. At the last item it hides and rotates
     * the button; otherwise it hides the button for 0 or 1 items and shows it for more. Example:
     * with itemCount 1 and last visible position 0, the first check matches (0 == 1 - 1), so
     * hide-and-rotate runs before the size check is reached.
     */
    class FabUpdateRunnable implements Runnable{

        @Override
        public void run() {

            if(!AppUtils.getSettingFlag(recyclerView.getContext(),"History"))
                return;

            if(layoutManager.findLastVisibleItemPosition()== itemCount -1){
                fragment.uiThread.post(new HideAndRotateFabRunnable());
                return;
            }

            if(itemCount==minPosition || itemCount == minPosition+1){
                fragment.uiThread.post(new HideFabRunnable());
            }else{
                fragment.uiThread.post(new ShowFabRunnable());
            }
        }

        class HideFabRunnable implements Runnable{

            @Override
            public void run() {
                animateFabHide(fab);
            }
        }

        class ShowFabRunnable implements Runnable{

            @Override
            public void run() {
                animateFabShow(fab);
            }
        }

        class HideAndRotateFabRunnable implements Runnable{

            @Override
            public void run() {
                // The hide starts first, and rotateFab then reads the scale as it was before this
                // hide began.
                animateFabHide(fab);
                rotateFab(fab);
            }
        }
    }
}
