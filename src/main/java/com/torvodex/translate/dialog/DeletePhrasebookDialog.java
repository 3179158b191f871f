/*
 * Confirmation dialog for deleting a phrasebook entry whose id comes from the "PhrasebookID"
 * argument. Confirming deletes the entry from the database first. Both buttons then post a refresh
 * to the UI thread and cancel the dialog. The refresh empties the host PhraseBookActivity's
 * adapter lists, starts the fragment's refresh task on a new thread and notifies the adapter.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvodex.translate.PhraseBookActivity;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.pro.R;

public class DeletePhrasebookDialog extends DialogFragment {
    long phrasebookId;

    Runnable refreshTask = new RefreshTask();

    View.OnClickListener cancelListener = new CancelDeleteListener();

    View.OnClickListener confirmListener = new ConfirmDeleteListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The caller must pass arguments; a missing bundle throws here, and a missing key gives 0.
        phrasebookId = this.getArguments().getLong("PhrasebookID");

        View v = inflater.inflate(R.layout.dialog_two_button, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.delete_phrasebook_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.delete_phrasebook_message);

        TextView leftTv = (TextView)v.findViewById(R.id.tvLeft);

        leftTv.setText(R.string.delete_phrasebook_cancel);
        leftTv.setOnClickListener(cancelListener);

        TextView rightTv = (TextView)v.findViewById(R.id.tvRight);
        rightTv.setText(R.string.delete_phrasebook_ok);

        rightTv.setOnClickListener(confirmListener);

        return v;
    }

    class CancelDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cancelling also refreshes the phrase list, the same as after a delete.
            getActivity().runOnUiThread(refreshTask);
            getDialog().cancel();
        }
    }

    /**
     * The host activity must be a PhraseBookActivity, or the casts throw.
     */
    class RefreshTask implements Runnable {

        @Override
        public void run() {
            ((PhraseBookActivity)getActivity()).adapter.phrases.clear();
            ((PhraseBookActivity)getActivity()).adapter.visiblePhrases.clear();
            (new Thread(((PhraseBookActivity)getActivity()).adapter.fragment.refreshTask)).start();
            ((PhraseBookActivity)getActivity()).adapter.notifyDataSetChanged();
        }
    }

    class ConfirmDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TranslationDbHelper db = new TranslationDbHelper(getActivity());

            // The delete runs on the UI thread and finishes before the refresh is posted, so the
            // reload cannot see the deleted entry.
            db.deletePhraseBookEntry(phrasebookId);

            getActivity().runOnUiThread(refreshTask);

            getDialog().cancel();
        }
    }
}
