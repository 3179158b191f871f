/*
 * Backs a language list that mixes section titles with language rows. A Filter narrows the visible
 * list by name. The adapter reads from visibleItems. allItems keeps the full list, and filter
 * results replace visibleItems and are also pushed to the host fragment's items field, so the
 * adapter and the fragment index the same list.
 */
package com.torvodex.translate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvodex.translate.LanguageChooserFragment;
import com.torvodex.translate.model.Suggestion;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

public class LanguageChooserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as the same list object as allItems. It is replaced by each filter result.
     */
    ArrayList<Suggestion> visibleItems;
    ArrayList<Suggestion> allItems;
    LanguageChooserFragment host;

    public LanguageChooserAdapter(Context c, ArrayList<Suggestion> items, LanguageChooserFragment host) {
        inflater = LayoutInflater.from(c);
        allItems = items;
        visibleItems = allItems;
        this.host = host;
    }

    /**
     * Each call returns a new filter instance.
     */
    public Filter getFilter() {
        return new LanguageFilter();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    /**
     * The id is just the position, so ids change when filtering changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a new row and does not reuse convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tv;

        // a flag resource of -1 marks a section title row
        if (visibleItems.get(position).getFlagRes() == -1) {
            LinearLayout l = (LinearLayout) inflater.inflate(R.layout.language_chooser_title, null);
            tv = l.findViewById(R.id.tvTitle);
            tv.setText(visibleItems.get(position).getName());
            return l;
        }

        // Language rows show the name and a flag. When the item is selected, the title and the
        // flag view are both marked selected, so their selected-state drawables apply.
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.item_language_chooser, null);
        tv = rl.findViewById(R.id.tvTitle);
        tv.setText(visibleItems.get(position).getName());

        ImageView iv = rl.findViewById(R.id.ivFlag);
        iv.setImageResource(visibleItems.get(position).getFlagRes());

        if (visibleItems.get(position).isSelected()) {
            tv.setSelected(true);
            rl.findViewById(R.id.flag).setSelected(true);
        }

        return rl;

    }

    class LanguageFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            ArrayList<Suggestion> results = new ArrayList<>();

            if (constraint != null) {

                if (constraint.length() != 0) {

                    // if some part of string was entered in search box

                    for (Suggestion g : allItems) {

                        // The match is a case-insensitive substring test on the name. Items of
                        // type 0 are left out, so a search shows only language rows. For example,
                        // "EN" matches "French".
                        if (g.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())
                                && g.getType() != 0) {
                            // Matches are copied with type 1 and selected set to false, so
                            // filtered rows never show a selection highlight.
                            results.add(new Suggestion(g.getFlagRes(), g.getName(), g
                                    .getCode(), g.getSecondaryCode(), 1, false));
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                // empty search text: show all items
                else {
                    // With no text, the result is allItems itself, not a copy.
                    oReturn.values = allItems;
                    oReturn.count = allItems.size();
                }

            } else {
                // no search text: show all items
                oReturn.values = allItems;
                oReturn.count = allItems.size();
            }

            return oReturn;
        }

        // Invoked in the UI thread to publish the filtering results in the user
        // interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The host fragment gets the same list, so a position from a click matches the row
            // shown.
            visibleItems = (ArrayList<Suggestion>) results.values;
            host.items = visibleItems;
            notifyDataSetChanged();

        }
    }
}
