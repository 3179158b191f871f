/*
 * Shows the list of phrasebooks in a RecyclerView. It switches the empty-state views whenever the
 * item count is asked for, and filters phrasebooks by name. Tapping a row opens WordlistActivity
 * for that phrasebook and finishes the current activity. A long press shows a delete dialog. Both
 * actions read the phrasebook id that onBindViewHolder stores as the row view's tag. A
 * SelectionTracker wraps each new holder and reports item selection back to this adapter.
 */
package com.torvodex.translate.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.torvodex.translate.AppUtils;
import com.torvodex.translate.ItemTouchCallback;
import com.torvodex.translate.PhraseBookFragment;
import com.torvodex.translate.PhraseViewHolder;
import com.torvodex.translate.SelectionListener;
import com.torvodex.translate.SelectionTracker;
import com.torvodex.translate.WordlistActivity;
import com.torvodex.translate.dialog.DeletePhrasebookDialog;
import com.torvodex.translate.model.WordListItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

public class PhraseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchCallback,
        SelectionListener {

    /**
     * The context of the fragment that created this adapter.
     */
    Context context;
    private LayoutInflater inflater;
    /**
     * phrases is the full list. visiblePhrases is what the list shows, and the filter replaces it.
     */
    public ArrayList<WordListItem> phrases;
    public ArrayList<WordListItem> visiblePhrases;
    public PhraseBookFragment fragment;
    Activity activity;
    Long currentId;
    /**
     * Written only by setSelectedPosition.
     */
    int selectedPosition;
    View.OnLongClickListener longClickListener = new PhraseLongClickListener();
    /**
     * Hold the values from the last bound row only.
     */
    PhraseViewHolder currentHolder;
    SelectionTracker searchHelper;
    /**
     * The two placeholders show when there are no phrasebooks at all. emptyText shows when
     * phrasebooks exist but the search matches none of them.
     */
    View placeholderA, placeholderB;
    TextView emptyText;
    int fromFlagRes, toFlagRes;

    public PhraseBookAdapter(Activity activity, ArrayList<WordListItem> items,
                             PhraseBookFragment fragment) {
        context = fragment.getContext();
        inflater = LayoutInflater.from(context);
        phrases = items;
        visiblePhrases = phrases;
        this.activity = activity;
        selectedPosition = 0;
        this.fragment = fragment;
        placeholderA = fragment.emptyView;
        placeholderB = fragment.emptyHintView;
        emptyText = fragment.emptySearchView;
        searchHelper = new SelectionTracker();
        searchHelper.addSelectionObserver(this);
        searchHelper.addViewHolderObserver(this);

    }

    @Override
    public int getItemCount() {

        // Example: with 3 phrasebooks and a search that matches none, the second branch shows the
        // no-results text and hides both placeholders.
        if (phrases.size() > 0 && visiblePhrases.size() > 0) {
            placeholderA.setVisibility(View.GONE);
            placeholderB.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (phrases.size() > 0 && visiblePhrases.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            placeholderA.setVisibility(View.GONE);
            placeholderB.setVisibility(View.GONE);
        } else {
            // With no phrasebooks, only the placeholders are switched; emptyText keeps whatever
            // visibility it had.
            placeholderA.setVisibility(View.VISIBLE);
            placeholderB.setVisibility(View.VISIBLE);
        }

        return visiblePhrases.size();
    }

    class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            ArrayList<WordListItem> results = new ArrayList<>();

            if (constraint != null) {

                if (constraint.length() != 0) {

                    // if some part of string was entered in search box

                    for (WordListItem p : phrases) {

                        if (p.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {

                            // Copies keep only the target language, lastUpdate, name and source
                            // language; any other field of a match is left at its default.
                            WordListItem p2 = new WordListItem();
                            p2.setToLang(p.getToLang());
                            p2.setLastUpdate(p.getLastUpdate());
                            p2.setName(p.getName());
                            p2.setFromLang(p.getFromLang());
                            results.add(p2);

                        }
                    }

                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                // empty search text: show all phrasebooks
                else {
                    // With no search text, the full list object itself is returned, so
                    // visiblePhrases and phrases become the same list.
                    oReturn.values = phrases;
                    oReturn.count = phrases.size();
                }
            } else {
                // no search text: show all phrasebooks
                oReturn.values = phrases;
                oReturn.count = phrases.size();
            }

            return oReturn;
        }

        // Invoked in the UI thread to publish the filtering results in the user
        // interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The fragment gets the same list, so it indexes the rows as they are shown.
            visiblePhrases = (ArrayList<WordListItem>) results.values;
            fragment.phrases = visiblePhrases;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phrasebook_list, parent, false);

        // attachSelection registers the holder with the tracker and returns it for the
        // RecyclerView to use.
        return searchHelper.attachSelection(new PhraseViewHolder(itemView));
    }

    @Override
    public boolean isItemSwipeable(RecyclerView.ViewHolder targetViewHolder) {
        // Every row can be swiped.
        return true;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {

        // The tag is the phrasebook id stored while binding. The languages come from the holder,
        // so the new activity receives them as an array with the source at index 0 and the target
        // at index 1.
        Long id = (Long) viewHolder.itemView.getTag();
        Intent i = new Intent(context, WordlistActivity.class);
        String[] langs = new String[2];
        langs[0] = ((PhraseViewHolder) viewHolder).getLangFrom();
        langs[1] = ((PhraseViewHolder) viewHolder).getLangTo();
        i.putExtra("langs", langs);
        i.putExtra("id", id);
        context.startActivity(i);
        // The current activity is finished once WordlistActivity has been started.
        activity.finish();
    }

    @Override
    public void onItemSelectionChanged(RecyclerView.ViewHolder holder,
                                       boolean isSelected) {

    }

    @Override
    public void onSelectionModeChanged(boolean selectionModeOn) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        currentHolder = (PhraseViewHolder) viewHolder;
        currentHolder.getOriginalView().setText(
                visiblePhrases.get(position).getName());

        // Each flag is found as a drawable named by the preference form of the language code.
        // getIdentifier returns 0 when no drawable has that name.
        toFlagRes = activity.getResources().getIdentifier(
                AppUtils.toPrefLangCode(visiblePhrases.get(position).getToLang()),
                "drawable", activity.getPackageName());

        fromFlagRes = activity.getResources().getIdentifier(
                AppUtils.toPrefLangCode(visiblePhrases.get(position).getFromLang()),
                "drawable", activity.getPackageName());

        currentHolder.getFromFlag().setImageResource(fromFlagRes);
        currentHolder.getToFlag().setImageResource(toFlagRes);
        // The phrasebook id is taken from lastUpdate, and the same value is used for the
        // translation count below.
        currentHolder.setPhraseId(Long.valueOf(visiblePhrases.get(position).getLastUpdate()));
        currentHolder.setLangFrom(visiblePhrases.get(position).getToLang());
        currentHolder.setLangTo(visiblePhrases.get(position).getFromLang());
        // Every bind queries the fragment's database for this phrasebook's translation count, and
        // the label text is chosen from that count.
        int count = fragment.database.countTranslations(visiblePhrases.get(
                position).getLastUpdate());
        currentHolder.getCountView().setText(Integer.toString(count));
        // The tag carries the id to onItemSelected and to the long-click listener.
        currentHolder.itemView.setTag(currentHolder.getPhraseId());
        currentHolder.itemView.setOnLongClickListener(longClickListener);
        currentHolder.getTranslationView().setText(AppUtils.getPhraseLabel(context, count));
        currentId = currentHolder.getPhraseId();
    }

    public Filter getFilter() {
        return new PhraseFilter();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    class PhraseLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            // The dialog receives the phrasebook id from the row's tag under the "PhrasebookID"
            // key. Returning true marks the long press as consumed.
            DeletePhrasebookDialog dialog = new DeletePhrasebookDialog();
            Bundle b = new Bundle();
            b.putLong("PhrasebookID", (Long) view.getTag());
            dialog.setArguments(b);
            dialog.show(activity.getFragmentManager(),
                    "DeletePhrasebook");

            return true;
        }
    }
}
