/*
 * Confirmation dialog for wiping the translation history. The right button clears every stored
 * translation, records a "ClearHistory" setting and closes. The left button only closes.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvodex.translate.AppUtils;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.pro.R;

public class ClearHistoryDialog extends DialogFragment {
    View.OnClickListener cancelListener = new CancelClickListener();

    View.OnClickListener clearListener = new ConfirmClearListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_two_button, null);
        // The title feature is dropped before the view is used as content, so the layout's own
        // title is the only heading.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.clear_history_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.clear_history_message);

        TextView leftTv = (TextView)v.findViewById(R.id.tvLeft);

        leftTv.setText(R.string.clear_history_cancel);
        leftTv.setOnClickListener(cancelListener);

        TextView rightTv = (TextView)v.findViewById(R.id.tvRight);
        rightTv.setText(R.string.clear_history_ok);

        rightTv.setOnClickListener(clearListener);

        return v;
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons close through cancel, so a cancel listener on the dialog cannot tell a
            // confirm from a dismissal.
            getDialog().cancel();
        }
    }

    class ConfirmClearListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new database helper is made on each click, and the clear runs on the UI thread.
            TranslationDbHelper db = new TranslationDbHelper(getActivity());

            db.clearTranslations();

            // The setting is written only after the clear returns.
            AppUtils.setSetting(getActivity(), "ClearHistory", true);

            getDialog().cancel();
        }
    }
}
