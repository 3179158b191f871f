/*
 * The controller adds itself as a selection observer when the action mode is created and removes
 * itself when the mode is destroyed, so selection callbacks reach it only while the bar is open. A
 * delete runs DeleteTask, which removes rows from the adapter's filtered list and from the
 * fragment's database. DeleteTask then posts ClearTask to the UI thread, which refreshes the list,
 * closes the mode and starts a reload thread from the fragment's loadRunnable. The actionMode
 * field is the state these steps share.
 */
package com.torvodex.translate;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.torvodex.translate.adapter.TranslationListAdapter;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Drives the contextual action bar for selected translations: mirrors the selection count in the
 * title, clears selection when it ends, and deletes the selected rows.
 */
public class ActionModeController implements ActionMode.Callback,
		SelectionListener {

	final TranslationListAdapter adapter;
	final WordlistFragment fragment;
	final Activity activity;

	/**
	 * Set in onCreateActionMode and cleared in onDestroyActionMode; isActive and the selection
	 * callbacks test it before touching the bar.
	 */
	ActionMode actionMode;

	/**
	 * Both tasks are created once and reused for every delete.
	 */
	Runnable clearTask = new ClearTask();
	Runnable deleteTask = new DeleteTask();

	/**
	 * Scratch state written by DeleteTask: the list index being removed, and how many rows went,
	 * including any extra rows it drops.
	 */
	int currentIndex;
	int removedCount;

	public ActionModeController(TranslationListAdapter adapter,
			WordlistFragment fragment) {
		activity = fragment.getActivity();
		this.adapter = adapter;
		this.fragment = fragment;
	}

	/**
	 * Finishing the mode leads to onDestroyActionMode, which clears actionMode and turns selection
	 * mode off. The refresh then rebinds the visible rows so their highlight goes away.
	 */
	public void clearSelection() {
		if(actionMode!=null)
			actionMode.finish();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemSelectionChanged(RecyclerView.ViewHolder holder,
			boolean isSelected) {
		if (actionMode != null) {
			int selectedItemCount = adapter.getSelectionManager()
					.getSelectedCount();
			// When the last item is deselected the mode closes; clearSelection nulls actionMode,
			// so isActive is false below and the row stays white.
			if (selectedItemCount == 0) {
				holder.itemView.setBackgroundColor(Color.WHITE);
				clearSelection();
			} else
				actionMode.setTitle(String.valueOf(selectedItemCount));
			if (isSelected && isActive())
				holder.itemView.setBackgroundColor(Color.rgb(250, 250, 250));
			else
				holder.itemView.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onSelectionModeChanged(boolean selectionModeOn) {
		if (!selectionModeOn) clearSelection();
	}

	public boolean isActive(){
		return actionMode!=null;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode,
			MenuItem item) {	
		if(item.getItemId()==R.id.delete){
					
			// Deletion removes rows from the list the adapter shows, so it runs on the UI thread,
			// which alone changes that list; clearTask then refreshes the UI.
			deleteTask.run();
		}
				
		// Returns false, which reports the click as not handled, even after a delete.
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		actionMode = mode;
		mode.getMenuInflater().inflate(R.menu.menu_checked_main, menu);
		adapter.getSelectionManager().addSelectionObserver(this);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		SelectionTracker selectionManager = adapter.getSelectionManager();
		// The observer is removed before selection mode is turned off, so any notice that
		// setSelectionMode sends no longer reaches this controller and clearSelection is not
		// entered again.
		selectionManager.removeSelectionObserver(this);
		actionMode = null;
		selectionManager.setSelectionMode(false);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		// Returning false leaves the menu as it was inflated.
		return false;
	}

	class DeleteTask implements Runnable {

		@Override
		public void run() {

			// Walk the selected positions in descending order,
			// so removing an item never shifts the positions still to be removed.
			final TreeSet<Integer> selectedPositions = adapter
					.getSelectionManager().getSelectedPositions();
			final Iterator<Integer> it = selectedPositions.descendingIterator();
			removedCount = selectedPositions.size();
			ArrayList<TranslationItem> items = adapter.getFilteredItems();
			while (it.hasNext()) {
				// Selected positions are one higher than indexes in the filtered list, so a
				// selected position of 5 removes items[4].
				currentIndex = it.next();
				currentIndex--;
				
				fragment.database.deleteTranslation(items
						.remove(currentIndex));
				
				// After a removal, the row that followed now sits at currentIndex; if its original
				// text is empty it is dropped from the list as well and counted. Example: for a
				// selection of {3, 5}, index 4 is removed, the new index 4 is checked, then index
				// 2 is removed.
				if(currentIndex<items.size()){
				if (items.get(currentIndex).getOriginal().isEmpty()) {
					removedCount++;
					items.remove(currentIndex);
				}
				}

			}

			activity.runOnUiThread(clearTask);
		}
	}

	class ClearTask implements Runnable {

		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			clearSelection();
			// The reload runs on a new thread, so the fragment's loadRunnable does not run on the
			// UI thread.
			Thread loadThread = new Thread(fragment.loadRunnable);
			loadThread.start();
		}

	}
}
