/*
 * Runs before a phrase is added to a wordlist. Before the background step it shows the progress
 * bar. The background step records the search text and the language pair. Back on the UI thread,
 * it either shows the no-internet dialog and hides the bar, or starts WordlistService with the
 * text, languages and wordlist id as extras.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationRecord;
import com.torvodex.translate.services.WordlistService;

public class WordlistLoadTask extends AsyncTask<String, Void, TranslationRecord> {

	Context context;
	TranslationDbHelper database;
	WordlistActivity activity;
	long wordlistId;
	/**
	 * Shown in onPreExecute and hidden only on the no-network path.
	 */
	ProgressBar progressBar;

	String original;
	String langTo;
	String langFrom;
	String[] languages;

	WordlistLoadTask(ProgressBar pb, Context context,
			TranslationDbHelper database, WordlistActivity activity,
			long wordlistId, String[] languages) {
		this.context = context;
		this.database = database;
		this.activity = activity;
		this.wordlistId = wordlistId;
		this.progressBar = pb;
		this.languages = languages;
	}

	/**
	 * Takes the text from params[0] and the languages from the array: index 0 is the source and
	 * index 1 the target. It returns null, so the result passed on is always null.
	 */
	protected TranslationRecord prepareArgs(String... params) {
		
		original = params[0];
		langTo = languages[1];
		langFrom = languages[0];

		return null;

	}

	protected void handleResult(TranslationRecord result) {
		super.onPostExecute(result);

		// Because the result is null, the dialog is shown whenever no network is available;
		// otherwise the service is started.
		if (!AppUtils.isNetworkAvailable(context) && result == null) {
			activity.showNoInternetDialog();
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			startWordlistService(original, langTo, langFrom, wordlistId);
		}
	}

	/**
	 * The service reads the text, the languages and the wordlist id from extras under these string
	 * keys.
	 */
	void startWordlistService(String finalSearch, String langTo,
			String langFrom, long wordlistId) {
		Intent i = new Intent(context, WordlistService.class);
		i.putExtra("original", finalSearch);
		i.putExtra("langFrom", langTo);
		i.putExtra("langTo", langFrom);
		i.putExtra("wordlistId", wordlistId);
		context.startService(i);
	}

	@Override
	protected TranslationRecord doInBackground(String... params) {

		return prepareArgs(params);
	}

	@Override
	protected void onPostExecute(TranslationRecord result) {

		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressBar.setVisibility(View.VISIBLE);
	}
}
