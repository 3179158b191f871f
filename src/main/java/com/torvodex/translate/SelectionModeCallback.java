/*
 * Drives the contextual action mode used to select and delete saved translations.
 * onCreateActionMode stores the mode, inflates the delete menu and registers this object as an
 * observer of the adapter's selection tracker. onDestroyActionMode reverses that: it unregisters
 * the observer, clears actionMode and turns the tracker's selection mode off. While the mode is
 * active, a selection change updates the title with the selected count, recolors the row and ends
 * the mode when the count reaches zero. A delete removes the selected rows from the list and, if
 * history was on at construction, from the database, then finishes on the UI thread through
 * FinishSelectionRunnable.
 */
package com.torvodex.translate;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.torvodex.translate.adapter.TranslationsAdapter;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class SelectionModeCallback implements android.view.ActionMode.Callback,SelectionListener {

    TranslationsListFragment listFragment;
    TranslationsAdapter resultsModel;
    android.view.ActionMode actionMode;
    /**
     * Number of rows removed by the last delete, including empty-original rows dropped right after
     * a selected one.
     */
    int selectedCount;
    int currentPosition;
    /**
     * Set when a deleted position equals the fragment's static translations size and never cleared
     * here; while it is true, every finish scrolls to the last item.
     */
    boolean allDeleted;
    /**
     * Read once in the constructor, so changing the setting while this callback lives does not
     * affect deletes.
     */
    boolean historyEnabled;
    Runnable finishRunnable = new FinishSelectionRunnable();
    Runnable deleteRunnable = new DeleteSelectedRunnable();
    Activity activity;

    public SelectionModeCallback(TranslationsAdapter adapter, TranslationsListFragment listFragment){
        activity = listFragment.getActivity();
        historyEnabled = AppUtils.getSettingFlag(activity,"History");
        resultsModel = adapter;
        this.listFragment = listFragment;
        allDeleted = false;
    }

    /**
     * Finishing the mode leads to onDestroyActionMode; the full refresh afterwards redraws every
     * row.
     */
    public void exitSelectionMode(){
        if ( actionMode != null)
            actionMode.finish();

        resultsModel.notifyDataSetChanged();
    }

    @Override
    public void onItemSelectionChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected) {
        // Selection events are ignored while no action mode is active.
        if ( actionMode != null) {
            final int size = resultsModel.getSelectionHelper().getSelectedCount();
            // Reaching zero selected rows ends the mode; the row coloring below still runs
            // afterwards.
            if ( size == 0) {
                exitSelectionMode();
            } else {
                actionMode.setTitle(String.valueOf(size));
            }

            // The row at lastIndex - 1, the last one, also has its rlFrom and rlTo children
            // recolored.
            int lastIndex = resultsModel.getTranslations().size();

            // Selected rows get a fixed RGB background while the mode is active; any other case
            // falls to white.
            if ( isSelected && isSelectionActive()) {
                viewHolder.itemView.setBackgroundColor(Color.rgb(250, 250, 250));

                if(viewHolder.getLayoutPosition() == lastIndex -1){
                    viewHolder.itemView.findViewById(R.id.rlFrom).setBackgroundColor(Color.rgb(250, 250, 250));
                    viewHolder.itemView.findViewById(R.id.rlTo).setBackgroundColor(Color.rgb(250, 250, 250));
                }
            } else {
                viewHolder.itemView.setBackgroundColor(Color.WHITE);

                if(viewHolder.getLayoutPosition() == lastIndex -1){
                    viewHolder.itemView.findViewById(R.id.rlFrom).setBackgroundColor(Color.WHITE);
                    viewHolder.itemView.findViewById(R.id.rlTo).setBackgroundColor(Color.WHITE);
                }

                // Unselected rows always reset rlFrom and rlTo to white, so the last-row branch
                // just above has no extra effect.
                viewHolder.itemView.findViewById(R.id.rlFrom).setBackgroundColor(Color.WHITE);
                viewHolder.itemView.findViewById(R.id.rlTo).setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onSelectionModeChanged(boolean changed) {
        // A false flag from the tracker ends the action mode.
        if ( !changed)
            exitSelectionMode();
    }

    public boolean isSelectionActive() {
        return actionMode != null;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

        switch(item.getItemId()){
            case R.id.delete:
               // run() is called directly, so the delete executes on the thread that delivered the
               // menu click, and no new thread is started.
               deleteRunnable.run();
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {

        // Stored before registering as an observer, because onItemSelectionChanged ignores events
        // while actionMode is null.
        actionMode = mode;

        android.view.MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_checked_main, menu);

        resultsModel.getSelectionHelper().addSelectionObserver(this);

        return true;

    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        SelectionTracker selectionMode = resultsModel.getSelectionHelper();
        selectionMode.removeSelectionObserver(this);
        // With actionMode null, isSelectionActive returns false and selection events are ignored
        // until a new mode is created.
        actionMode = null;
        selectionMode.setSelectionMode(false);
    }

    /**
     * Positions are walked from highest to lowest so that each removal shifts only entries that
     * were already handled. Example: with {2, 5} selected, 5 is removed first, and index 2 still
     * names the originally selected item.
     */
    class DeleteSelectedRunnable implements Runnable{

        @Override
        public void run() {

            TreeSet<Integer> selPos = resultsModel.getSelectionHelper().getSelectedPositions();
            Iterator<Integer> it = selPos.descendingIterator();
            selectedCount = selPos.size();
            ArrayList<TranslationItem> translations = resultsModel.getTranslations();

            while(it.hasNext()){
                currentPosition = it.next();

                // When a selected position equals the fragment's translations size, the adapter is
                // switched to fixed height and awaiting layout, and the finish later scrolls to
                // the last item.
                if(currentPosition == TranslationsListFragment.translations.size()){//is at the end where all deleted means no equal count
                    allDeleted = true;

                    resultsModel.setFixedHeight(true);
                    resultsModel.setAwaitingLayout(true);
                }

                // The list entry is removed before the database delete, whether or not history is
                // enabled.
                TranslationItem oldTranslation  = translations.remove(currentPosition);//the item always gets removed

                if(historyEnabled)
                    listFragment.historyDb.deleteTranslation(oldTranslation);



                // The entry that slid into currentPosition is also removed when its original text
                // is empty. Example: in [A, B, empty] with B selected at 1, B is removed, the
                // empty entry moves to 1 and is removed too.
                if(currentPosition<translations.size() && translations.get(currentPosition).getOriginal().isEmpty()){
                    selectedCount++;//to close this position
                    translations.remove(currentPosition);
                }
            }

            // This runs on the UI thread, where the adapter reads the list.
            activity.runOnUiThread(finishRunnable);

        }
    }

    /**
     * Refreshes the adapter and ends the mode. It then reruns the fragment's load task
     * synchronously on the UI thread and scrolls to the last item if an end position was deleted.
     * Last, it refreshes the adapter again.
     */
    class FinishSelectionRunnable implements Runnable{

        @Override
        public void run() {

            resultsModel.notifyDataSetChanged();
            exitSelectionMode();
            listFragment.loadTask.run();
            if(allDeleted)
                listFragment.scrollToLast();
            resultsModel.notifyDataSetChanged();
        }
    }
}
