/*
 * Holds the header row of a word list in a RecyclerView. The constructor finds the word-count
 * text, the two word icons and the placeholder text in the given item view once. The getters then
 * hand these views to the code that binds the header, and an id missing from the row layout leaves
 * its field null.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class WordlistHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView numWordsText;
    private ImageView toWordIcon;
    private ImageView fromWordIcon;
    private TextView placeholderText;

    public TextView getNumWordsText(){
        return numWordsText;
    }

    public TextView getPlaceholderText(){
        return  placeholderText;
    }

    public ImageView getToWordIcon() {
        return toWordIcon;
    }

    public ImageView getFromWordIcon() {
        return fromWordIcon;
    }



    /**
     * Refers to the same view as the base class's itemView.
     */
    private View rootView;


    public WordlistHeaderViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

        numWordsText = (TextView) itemView.findViewById(R.id.tvNumWd);
        toWordIcon = (ImageView) itemView.findViewById(R.id.ivToWd);
        fromWordIcon = (ImageView) itemView.findViewById(R.id.ivFromWd);

        placeholderText = (TextView) itemView.findViewById(R.id.tvTextPh);
    }




}
