/*
 * Runs one translation request. The background step reads the source and target languages from
 * LangSettings and, only when offline, looks the text up in the local history. The UI step then
 * either delivers a found item through the shared completion listener or, when online, hands the
 * text to TranslationService and counts the request for the rate and upgrade dialogs. Offline with
 * no history match, a no-connection message is shown instead. The task must be executed with the
 * text as its first parameter.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.dialog.BuyProDialog;
import com.torvodex.translate.dialog.RateDialog;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.services.TranslationService;

public class TranslateTask extends AsyncTask <String, Void, TranslationItem>
{
    public final String buyDialogTag = "BuyDialog1";
    public final String rateDialogTag = "RateDialog11";
    ProgressBar progressBar;
    Context context;
    LangPanelFragment fragment;
    TranslationDbHelper historyDatabase;
    SharedPreferences preferences;
    MainActivity activity;
    String originalText, fromLanguage, toLanguage;

    TranslateTask(ProgressBar progressBar, Context context, TranslationDbHelper database, MainActivity activity, LangPanelFragment fragment)
    {
        this.progressBar = progressBar;
        this.context = context;
        this.historyDatabase = database;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    protected TranslationItem doTranslation(String... params)
    {
        // params[0] must exist; any further parameters are ignored.
        originalText = params[0];
        fromLanguage = AppUtils.getPreference(context, "LangSettings", "langFrom");
        toLanguage = AppUtils.getPreference(context, "LangSettings", "langTo");
        // This runs on the background thread, so translationState is changed off the UI thread.
        activity.translationState.setInProgress(true);

        // Offline the translation is looked up in the local history
        if (!AppUtils.isNetworkAvailable(context))
        {
            TranslationItem translation = null;
            // With source "auto", the history is searched with a null source language.
            if (fromLanguage.equals("auto"))
                translation = this.historyDatabase.findTranslation(originalText, toLanguage, null);
            else
                translation = this.historyDatabase.findTranslation(originalText, toLanguage, fromLanguage);
            return translation;
        }
        else
            return null;
    }

    protected void onTranslationFinished(TranslationItem translation)
    {
        super.onPostExecute(translation);

        if (translation != null)
        {
            // The listener is reached through a static field of TranslationsListFragment, so
            // translationLoader and its completion listener must be set before a history hit
            // arrives.
            TranslationsListFragment.translationLoader.completionListener.onComplete(translation);
            this.fragment.onTranslationLoaded();
        }
        else
        {
            activity.translationState.setRequested(true);
            // The network is checked again here, so a connection lost during the background step
            // also ends in the no-connection message.
            if (!AppUtils.isNetworkAvailable(context) && translation == null)
            {
                activity.showNoConnection();
                progressBar.setVisibility(View.INVISIBLE);
            }
            else
            {
                startTranslationService(originalText, fromLanguage, toLanguage);

                // Counts online requests in the RateDialog preferences file. The stored value is
                // the count before this request, so the first request stores 1.
                this.preferences = context.getSharedPreferences("RateDialog", Context.MODE_PRIVATE);
                int integer = this.preferences.getInt("TranslatesNumber", 0) + 1;

                // Stored 7 becomes 8 and shows the rate dialog. Stored 14 becomes 15 and, for a
                // non-premium user, shows the buy dialog and resets the count to 0, so the cycle
                // restarts. A premium user passes 15 and the count keeps growing, so neither
                // dialog appears again.
                switch (integer)
                {
                    case 8:
                        new RateDialog().show(activity.getFragmentManager(), this.rateDialogTag);
                        break;
                    case 15:
                        if (!AppUtils.isPremium(context))
                        {
                            BuyProDialog buyDialog = new BuyProDialog();
                            buyDialog.show(activity.getFragmentManager(), this.buyDialogTag);
                            integer = 0;
                        }
                        break;
                }

                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putInt("TranslatesNumber", integer);
                editor.commit();
            }
        }
    }

    /**
     * Passes the text and both language codes as the extras original, langFrom and langTo.
     */
    void startTranslationService(String original, String fromLanguage, String toLanguage)
    {
        Intent serviceIntent = new Intent(this.context, TranslationService.class);
        serviceIntent.putExtra("original", original);
        serviceIntent.putExtra("langFrom", fromLanguage);
        serviceIntent.putExtra("langTo", toLanguage);

        context.startService(serviceIntent);
    }

    @Override
    protected void onPostExecute(TranslationItem translation)
    {
        onTranslationFinished(translation);
    }

    @Override
    protected TranslationItem doInBackground(String... params)
    {
        return doTranslation(params);
    }

}
