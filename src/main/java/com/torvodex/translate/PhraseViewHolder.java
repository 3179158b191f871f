/*
 * Holds the views of one phrasebook row, together with the row's id and its language pair. The
 * views are found in the constructor. The id and languages start out null and are filled by the
 * adapter while binding, so they describe whichever phrasebook was bound to this holder last.
 */
package com.torvodex.translate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class PhraseViewHolder extends RecyclerView.ViewHolder {

	private TextView originalView;
	private TextView translationView;
	private TextView countView;
	private ImageView fromFlag;
	private ImageView toFlag;
	/**
	 * Null until setPhraseId is called during binding.
	 */
	private Long phraseId;
	private RelativeLayout itemLayout;

	private String langFrom;
	private String langTo;

	/**
	 * Only view references are set here; phraseId, langFrom and langTo stay null until the adapter
	 * binds the row.
	 */
	public PhraseViewHolder(View itemView) {
		super(itemView);
		originalView = itemView.findViewById(R.id.tvPhraseOriginal);
		countView = itemView.findViewById(R.id.tvNumPh);
		fromFlag = itemView.findViewById(R.id.ivFromPb);
		toFlag = itemView.findViewById(R.id.ivToPb);
		itemLayout = itemView.findViewById(R.id.phraseListItem);
		translationView = itemView.findViewById(R.id.tvTextPh);
		
	}
	
	public Long getPhraseId() {
		return phraseId;
	}

	public String getLangFrom() {
		return langFrom;
	}

	public String getLangTo() {
		return langTo;
	}

	public TextView getOriginalView() {
		return originalView;
	}

	public TextView getCountView() {
		return countView;
	}

	public ImageView getFromFlag() {
		return fromFlag;
	}

	public ImageView getToFlag() {
		return toFlag;
	}

	public TextView getTranslationView() {
		return translationView;
	}
	
	/**
	 * The adapter calls these setters on every bind, so they replace the values left from an
	 * earlier row.
	 */
	public void setPhraseId(Long phraseId) {
		this.phraseId = phraseId;
	}
	
	public void setLangFrom(String from) {
		langFrom = from;
	}

	public void setLangTo(String to) {
		langTo = to;
	}

}
