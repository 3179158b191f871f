/*
 * Shows a word list in a RecyclerView as one header row at position 0 followed by the filtered
 * translations, so each adapter position above zero maps to filteredItems index position minus
 * one. Every count request compares the stored translation count in the database with the filtered
 * size, and the result decides which of the fragment's empty-state views show and whether the
 * header row is visible. A SelectionTracker owns the selection and calls back into this adapter
 * for taps, selection changes and the start of selection mode, which opens an action mode.
 * WordlistFilter narrows the full list by case-insensitive substring and publishes the result both
 * here and to the static WordlistFragment.items.
 */
package com.torvodex.translate.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.TextView;

import com.torvodex.translate.ActionModeController;
import com.torvodex.translate.AppUtils;
import com.torvodex.translate.DetailedTranslationActivity;
import com.torvodex.translate.ItemTouchCallback;
import com.torvodex.translate.SelectionListener;
import com.torvodex.translate.SelectionTracker;
import com.torvodex.translate.WordlistHeaderViewHolder;
import com.torvodex.translate.WordPairViewHolder;
import com.torvodex.translate.WordlistFragment;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

public class TranslationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchCallback, SelectionListener {
    /**
     * The list currently shown; it starts as the very same list object as items, and each filter
     * run replaces it with either a new list of matches or items again.
     */
    public ArrayList<TranslationItem> filteredItems;
    Context context;
    public WordlistFragment fragment;
    /**
     * The full, unfiltered list that every filter run searches.
     */
    ArrayList<TranslationItem> items;
    public ActionModeController actionModeCallback;
    int selectedIndex;
    SelectionTracker selectionManager;
    /**
     * These are the fragment's empty-phrasebook views, not RecyclerView rows.
     */
    View headerView, footerView;
    TextView emptyView;
    public Activity activity;
    private LayoutInflater inflater;

    public TranslationListAdapter(Activity activity, ArrayList<TranslationItem> items, WordlistFragment fragment) {
        this.context = fragment.getContext();
        this.items = items;
        this.filteredItems = items;
        this.activity = activity;
        this.selectedIndex = 0;
        this.emptyView = fragment.emptySearchView;
        this.fragment = fragment;
        this.headerView = fragment.emptyPhrasebookView;
        this.footerView = fragment.emptyPhrasebookHintView;

        this.selectionManager = new SelectionTracker();
        // The tracker gets this adapter as both its selection observer and its view-holder
        // observer, so its callbacks arrive in the overridden methods below.
        this.selectionManager.addSelectionObserver(this);
        this.selectionManager.addViewHolderObserver(this);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The database count is queried on every call, and RecyclerView calls this often. Example:
        // 5 stored translations and a search matching none shows only the empty-search message; 0
        // stored shows the phrasebook header and hint; any other case hides all three.
        if (fragment.database.countTranslations(fragment.activity.wordlistId) > 0 && this.filteredItems.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.headerView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
        } else if (fragment.database.countTranslations(fragment.activity.wordlistId) == 0) {
            this.emptyView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.VISIBLE);
            this.headerView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.headerView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
        }
        // The extra 1 is the header row, so 3 filtered items give 4 rows.
        return this.filteredItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, the header; every other position is a word pair.
        return position != 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final View translationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wordlist_header, parent, false);
            return new WordlistHeaderViewHolder(translationView);
        }
        final View translationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_translation_hidden, parent, false);
        // Only word-pair holders are attached to the selection tracker; the header never takes
        // part in selection.
        return selectionManager.attachSelection(new WordPairViewHolder(translationView));
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder) {
        // Position 0 is the header and is ignored. Example: a tap at layout position 3 opens
        // filteredItems.get(2).
        if(holder.getLayoutPosition() != 0) {
            Intent intent = new Intent(context, DetailedTranslationActivity.class);
            intent.putExtra("DetailTranslation", filteredItems.get(holder.getLayoutPosition() - 1));
            intent.putExtra("fromWordlist", true);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The header shows only while no filter narrows the list, meaning the database count
            // equals the filtered size. Example: with 10 stored and a search showing 4, the header
            // is hidden.
            if (filteredItems.size() >= 0 && fragment.database.countTranslations(fragment.activity.wordlistId) == filteredItems.size()) {
                int translationCount;
                fragment.recyclerView.setPadding(0, 0, 0, getActionBarHeight());
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setSelected(false);
                fragment.recyclerView.scrollToPosition(0);
                WordlistHeaderViewHolder header = (WordlistHeaderViewHolder) holder;
                // The flag icons are found by drawable name from the language codes; the from-icon
                // uses langs[1] and the to-icon uses langs[0].
                header.getFromWordIcon().setImageResource(activity.getResources().getIdentifier(AppUtils.toPrefLangCode(fragment.activity.langs[1]), "drawable", activity.getPackageName()));
                header.getToWordIcon().setImageResource(activity.getResources().getIdentifier(AppUtils.toPrefLangCode(fragment.activity.langs[0]), "drawable", activity.getPackageName()));
                // The same count feeds both the number and the phrase label beside it.
                header.getNumWordsText().setText(Integer.toString(translationCount = fragment.database.countTranslations(fragment.activity.wordlistId)));
                header.getPlaceholderText().setText(AppUtils.getPhraseLabel(context, translationCount));
                activity.findViewById(R.id.inputPanelWordlist).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.dividerTransparent3).setVisibility(View.VISIBLE);
                return;
            }
            // Hide the header and pull the list up by its height
            holder.itemView.setVisibility(View.GONE);
            // The bottom padding is the same action-bar height used when the header is shown.
            fragment.recyclerView.setPadding(0, getActionBarHeight() * -1, 0, getActionBarHeight());
            activity.findViewById(R.id.inputPanelWordlist).setVisibility(View.GONE);
            activity.findViewById(R.id.dividerTransparent3).setVisibility(View.GONE);
            return;
        }
        // The selection tracker works with list indices, not adapter positions, so the header
        // offset is removed before any selection call.
        int offset = position - 1;
        holder.itemView.setBackgroundColor(Color.WHITE);
        WordPairViewHolder translationViewHolder = (WordPairViewHolder) holder;
        translationViewHolder.getOriginalText().setText(this.filteredItems.get(offset).getOriginal());
        translationViewHolder.getTranslationText().setText(this.filteredItems.get(offset).getTranslation());
        // Binding sets the activated state from the tracker; later changes arrive through
        // onItemSelectionChanged without a rebind.
        translationViewHolder.itemView.setActivated(this.selectionManager.isPositionSelected(offset));
        this.selectionManager.bindViewHolder(translationViewHolder, offset);
    }

    @Override
    public void onItemSelectionChanged(RecyclerView.ViewHolder holder, boolean selected) {
        holder.itemView.setActivated(selected);
    }

    @Override
    public boolean isItemSwipeable(RecyclerView.ViewHolder holder) {
        // Swiping is turned off for every row, the header included.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onSelectionModeChanged(boolean active) {
        if (active) {
            // Each time selection mode turns on, a new controller is made and stored before the
            // action mode starts; turning it off does nothing here.
            actionModeCallback = new ActionModeController(this, fragment);
            fragment.getActivity().startActionMode(actionModeCallback);
        }
    }

    // position is an index into the items; the header row shifts it by one and shows the new count
    public void notifyInserted(int position) {
        notifyItemInserted(position + 1);
        notifyItemChanged(0);
    }

    /**
     * Both methods rebind every row, which also reruns the empty-view logic in getItemCount and
     * the header binding.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    public void updateCounts(int count, int visible) {
        notifyDataSetChanged();
    }

    public SelectionTracker getSelectionManager() {
        return this.selectionManager;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public ArrayList<TranslationItem> getFilteredItems() {
        return this.filteredItems;
    }

    public int getActionBarHeight() {
        // From HONEYCOMB on, the platform actionBarSize attribute is used; on earlier versions the
        // app's own attribute is used. If the theme lacks it, the height is -1.
        TypedArray styledAttributes = this.context.obtainStyledAttributes(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new int[]{android.R.attr.actionBarSize} : new int[]{R.attr.actionBarSize});
        int height = styledAttributes.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled after reading so it can be reused.
        styledAttributes.recycle();
        return height;
    }

    /*
     * Filter Code
     */

    public Filter getFilter() {
        // A new filter is made on each call. Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new WordlistFilter();
    }

    class WordlistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the items list itself, not a copy.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<TranslationItem> list = new ArrayList<TranslationItem>();
                for (TranslationItem translation : items) {
                    // Only the original text is searched, not the translation. Example: the query
                    // "Ha" matches both "hallo" and "Thank".
                    if (translation.getOriginal().toLowerCase().contains(constraint.toString().toLowerCase()))
                        list.add(translation);
                }
                results.values = list;
                results.count = list.size();
            } else {
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is swapped for the filter result, and the same list is stored in the
            // static WordlistFragment.items so the fragment sees what is on screen.
            filteredItems = (ArrayList<TranslationItem>) results.values;
            WordlistFragment.items = filteredItems;
            notifyDataSetChanged();
        }
    }
}
