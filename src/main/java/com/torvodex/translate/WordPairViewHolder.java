/*
 * Holds one word-pair row of a RecyclerView; the constructor looks up the tvOriginal and
 * tvTranslation text views once, so that binding code reads them through the getters instead of
 * searching the row again.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class WordPairViewHolder extends RecyclerView.ViewHolder{

    private TextView originalText;

    public TextView getOriginalText() {
        return originalText;
    }

    public TextView getTranslationText() {
        return translationText;
    }

    private TextView translationText;
    private View rootView;

    public WordPairViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        originalText = (TextView) rootView.findViewById(R.id.tvOriginal);
        translationText =  (TextView) rootView.findViewById(R.id.tvTranslation);
    }
}
