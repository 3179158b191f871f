/*
 * Keeps a multi-selection over RecyclerView items, keyed by adapter position, together with an
 * on/off selection mode. attachSelection puts click and long-click listeners on a holder's item
 * view. A long press outside selection mode turns the mode on and selects that item, a click in
 * selection mode toggles the item, and a plain click outside the mode goes to the
 * ItemTouchCallback observers. Every real selection change and every mode switch is pushed to the
 * SelectionListener observers. bindViewHolder fills the holder pool that clearSelection walks when
 * it reports deselection.
 */
package com.torvodex.translate;

import android.database.Observable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeSet;

public final class SelectionTracker
{
    /**
     * Adapter positions as they were when selected; nothing here shifts them when items are
     * inserted or removed. The TreeSet keeps them unique and in ascending order.
     */
    private final TreeSet<Integer> selectedPositions;
    private final SelectionObservable viewHolderObservers;
    private final SelectionNotifier selectionObservers;
    /**
     * Holders recorded by bindViewHolder; only clearSelection reads it.
     */
    private final ViewHolderPool dataProvider;
    private boolean selectionMode;

    public SelectionTracker()
    {
        this(new ViewHolderPool());
    }

    public SelectionTracker(ViewHolderPool viewHolderPool)
    {
        this.selectedPositions = new TreeSet<>();
        this.viewHolderObservers = new SelectionObservable();
        this.selectionObservers = new SelectionNotifier();
        this.selectionMode = false;
        this.dataProvider = viewHolderPool;
    }

    /**
     * android.database.Observable throws if the same observer is registered twice or if the
     * observer is null.
     */
    public final void addViewHolderObserver(ItemTouchCallback observer)
    {
        this.viewHolderObservers.registerObserver(observer);
    }

    public final void addSelectionObserver(SelectionListener observer)
    {
        this.selectionObservers.registerObserver(observer);
    }

    public final void removeSelectionObserver(SelectionListener observer)
    {
        this.selectionObservers.unregisterObserver(observer);
    }

    /**
     * The ItemClickHandler is not stored and stays alive only as the view's click listeners. Each
     * call installs new listeners over the old ones.
     */
    public <H extends RecyclerView.ViewHolder> H attachSelection(H viewHolder)
    {
        new ItemClickHandler(viewHolder);
        return viewHolder;
    }

    public boolean isSelectionMode()
    {
        return this.selectionMode;
    }

    /**
     * Turning the mode off first clears the selection, reporting each pooled holder as deselected,
     * and then tells the mode observers. They are told even when the value did not change.
     */
    public void setSelectionMode(boolean isSelectionMode)
    {
        this.selectionMode = isSelectionMode;
        if (!this.selectionMode)
        {
            clearSelection();
        }
        this.selectionObservers.notifySelectionModeChanged(this.selectionMode);
    }

    /**
     * Uses the holder's current adapter position, which may differ from the position it had when
     * it was selected.
     */
    public boolean isSelected(RecyclerView.ViewHolder viewHolder)
    {
        int itemPosition = viewHolder.getAdapterPosition();
        return this.selectedPositions.contains(itemPosition);
    }

    public boolean isPositionSelected(int position)
    {
        return this.selectedPositions.contains(position);
    }

    public int getSelectedCount()
    {
        return this.selectedPositions.size();
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller alter the selection without
     * any notification.
     */
    public TreeSet getSelectedPositions()
    {
        return this.selectedPositions;
    }

    public void toggleSelection(RecyclerView.ViewHolder viewHolder)
    {
        boolean isSelected = isSelected(viewHolder);
        setItemSelected(viewHolder, !isSelected);
    }

    /**
     * Returns false and changes nothing when the holder has no adapter position, for example while
     * its item is being removed. Otherwise it returns true, even if the state was already as
     * requested.
     */
    public boolean setItemSelected(RecyclerView.ViewHolder viewHolder, boolean isSelected)
    {
        int selectedChildPosition = viewHolder.getAdapterPosition();
        if (selectedChildPosition == RecyclerView.NO_POSITION)
        {
            return false;
        }
        boolean isSelectedPrev = isPositionSelected(selectedChildPosition);
        if (isSelected)
        {
            this.selectedPositions.add(selectedChildPosition);
        }
        else
        {
            this.selectedPositions.remove(selectedChildPosition);
        }
        // Observers hear only real changes: selecting an already selected item adds nothing and
        // sends nothing.
        if (isSelected ^ isSelectedPrev)
        {
            this.selectionObservers.notifySelectionChanged(viewHolder, isSelected);
        }
        return true;
    }

    /**
     * Every pooled holder is reported as deselected whether or not it was selected, so observers
     * may get calls for holders that were never selected.
     */
    public void clearSelection()
    {
        this.selectedPositions.clear();
        for (RecyclerView.ViewHolder holder : this.dataProvider.getAllHolders())
        {
            if (holder != null)
            {
                this.selectionObservers.notifySelectionChanged(holder, false);
            }
        }
    }

    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        this.dataProvider.putHolder(viewHolder, position);
    }

    private class SelectionObservable extends Observable<ItemTouchCallback>
    {
        private SelectionObservable()
        {
        }

        /**
         * Called for a plain click outside selection mode; it passes the holder to each
         * ItemTouchCallback's onItemSelected.
         */
        public final void notifyViewHolderBound(RecyclerView.ViewHolder viewHolder)
        {
            synchronized (mObservers)
            {
                for (ItemTouchCallback observer : mObservers)
                {
                    observer.onItemSelected(viewHolder);
                }
            }
        }

        // Observers are asked until the first one accepts the holder
        public final boolean canSelect(RecyclerView.ViewHolder viewHolder)
        {
            boolean canSelectItem = false;
            synchronized (mObservers)
            {
                for (ItemTouchCallback observer : mObservers)
                {
                    canSelectItem = canSelectItem || observer.isItemSwipeable(viewHolder);
                }
            }
            return canSelectItem;
        }
    }

    private class ItemClickHandler extends SelectionTracker.WeakItemHolder implements View.OnLongClickListener
    {
        /**
         * Installs itself as both the click and the long-click listener of the item view, and
         * makes the view long-clickable.
         */
        private ItemClickHandler(RecyclerView.ViewHolder viewHolder)
        {
            super(viewHolder);
            final View itemView = viewHolder.itemView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setLongClickable(true);
        }

        @Override
        public final void onClick(View view)
        {
            RecyclerView.ViewHolder viewHolder = this.holder.get();
            if (viewHolder == null)
            {
                return;
            }
            // In selection mode a click only toggles the item, and the ItemTouchCallback observers
            // are not called.
            if (SelectionTracker.this.isSelectionMode())
            {
                SelectionTracker.this.toggleSelection(viewHolder);
                return;
            }
            SelectionTracker.this.viewHolderObservers.notifyViewHolderBound(this.holder.get());
        }

        @Override
        public final boolean onLongClick(View view)
        {
            RecyclerView.ViewHolder viewHolder = this.holder.get();
            // Already in selection mode, the long press is consumed only when some observer's
            // isItemSwipeable accepts the holder; a collected holder counts as consumed.
            if (SelectionTracker.this.isSelectionMode())
            {
                if (viewHolder != null)
                {
                    return SelectionTracker.this.viewHolderObservers.canSelect(viewHolder);
                }
                else
                {
                    return true;
                }
            }
            // Entering the mode notifies the mode observers before the item is selected, so they
            // see the mode switch first and this item's change second.
            SelectionTracker.this.setSelectionMode(true);
            if (viewHolder == null)
            {
                return true;
            }
            SelectionTracker.this.setItemSelected(viewHolder, true);
            return true;
        }
    }

    private abstract class WeakItemHolder implements View.OnClickListener
    {
        /**
         * Weak, so get() may return null once the holder is otherwise unreachable; both handlers
         * check for that.
         */
        protected final WeakReference<RecyclerView.ViewHolder> holder;

        protected WeakItemHolder(RecyclerView.ViewHolder viewHolder)
        {
            this.holder = new WeakReference<>(viewHolder);
        }
    }

    // Observers register and unregister while being notified (an action mode starts or ends), so
    // each notification walks a copy of the list
    private class SelectionNotifier extends Observable<SelectionListener>
    {
        private SelectionNotifier()
        {
        }

        private void notifySelectionChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected)
        {
            synchronized (mObservers)
            {
                for (SelectionListener observer : new ArrayList<>(mObservers))
                {
                    observer.onItemSelectionChanged(viewHolder, isSelected);
                }
            }
        }

        private void notifySelectionModeChanged(boolean isSelectionMode)
        {
            synchronized (mObservers)
            {
                for (SelectionListener observer : new ArrayList<>(mObservers))
                {
                    observer.onSelectionModeChanged(isSelectionMode);
                }
            }
        }
    }
}
