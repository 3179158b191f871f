/*
 * Keeps weak references to view holders, keyed by adapter position. Holders that have been
 * collected, or that now show a different position, are dropped when they are read back.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewHolderPool {

	private final SparseArray<WeakReference<RecyclerView.ViewHolder>> holders
			= new SparseArray<>();

	/**
	 * A holder is returned only if it is still reachable and its adapter position equals the key
	 * or is NO_POSITION. In every other case, including a missing entry, the key is removed and
	 * null is returned.
	 */
	private RecyclerView.ViewHolder getValidHolder(int position) {
		RecyclerView.ViewHolder holder = null;
		WeakReference<RecyclerView.ViewHolder> weakRef = holders.get(position);
		if (weakRef != null) {
			final RecyclerView.ViewHolder h = weakRef.get();
			if (h != null) {
				if (h.getAdapterPosition() == position
						|| h.getAdapterPosition() == RecyclerView.NO_POSITION) {
					holder = h;
				}
			}
		}
		if (holder == null)
			holders.remove(position);
		return holder;
	}

	/**
	 * Each stored key is checked through getValidHolder, which can remove stale entries from the
	 * array while the loop runs.
	 */
	public List<RecyclerView.ViewHolder> getAllHolders() {
		List<RecyclerView.ViewHolder> allHolders = new ArrayList<>();
		for (int i = 0; i < holders.size(); i++) {
			RecyclerView.ViewHolder holder = getValidHolder(holders.keyAt(i));
			if (holder != null)
				allHolders.add(holder);
		}
		return allHolders;
	}

	/**
	 * A later holder stored at the same position replaces the earlier one.
	 */
	public void putHolder(RecyclerView.ViewHolder holder, int position) {
		holders.put(position, new WeakReference<>(holder));
	}

}
