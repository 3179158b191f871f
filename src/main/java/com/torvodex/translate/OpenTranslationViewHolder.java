/*
 * Holds the views of one open-translation row, found once by id when the holder is built, so
 * binding code can reach them through getters without searching the layout again. The holder
 * covers the original and translated text, the two language labels, the two speak buttons, and an
 * auto-correct text with its container.
 */
package com.torvodex.translate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class OpenTranslationViewHolder extends RecyclerView.ViewHolder {

	private TextView originalView;
	private TextView translationView;
	private TextView langFromView;
	private TextView langToView;
	private ImageView speakFromButton;
	private ImageView speakToButton;
	/**
	 * The auto-correct text and its RelativeLayout container are looked up separately, so callers
	 * can change the container's visibility and the text each on its own.
	 */
	private TextView autoCorrectView;
	private LinearLayout translationLayout;
	private RelativeLayout autoCorrectLayout;

	/**
	 * Each lookup runs once here. Any getter returns null if the inflated layout lacks the
	 * matching id. The context argument is not stored.
	 */
	public OpenTranslationViewHolder(View itemView, Context context) {
		super(itemView);
		originalView = itemView.findViewById(R.id.tvOriginal);
		translationView = itemView.findViewById(R.id.tvTranslation);
		langFromView = itemView.findViewById(R.id.tvLangFrom);
		langToView = itemView.findViewById(R.id.tvLangTo);
		translationLayout = itemView.findViewById(R.id.llTranslation);
		speakFromButton = itemView.findViewById(R.id.ivSpeakFrom);
		speakToButton = itemView.findViewById(R.id.ivSpeakTo);
		autoCorrectView = itemView.findViewById(R.id.tvAutoCorrect);
		autoCorrectLayout = itemView.findViewById(R.id.rlAutoCorrect);

	}

	public TextView getOriginalView() {
		return originalView;
	}

	public TextView getTranslationView() {
		return translationView;
	}

	public TextView getLangFromView() {
		return langFromView;
	}
	
	public TextView getLangToView() {
		return langToView;
	}

	public LinearLayout getTranslationLayout() {
		return translationLayout;
	}

	public ImageView getSpeakFromButton() {
		return speakFromButton;
	}

	public ImageView getSpeakToButton() {
		return speakToButton;
	}

	public TextView getAutoCorrectView() { return autoCorrectView; }

	public RelativeLayout getAutoCorrectLayout() {
		return autoCorrectLayout;
	}
}
