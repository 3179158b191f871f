/*
 * Two-button dialog offering the paid version. The left button cancels. The right button opens
 * SettingsActivity with the "needToBuy" extra set to true and then cancels.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvodex.translate.SettingsActivity;
import com.torvodex.translate.pro.R;

public class BuyProDialog extends DialogFragment {
    View.OnClickListener cancelListener = new CancelListener();

    /**
     * Despite the field name, this holds the buy handler for the right button.
     */
    View.OnClickListener rateNowListener = new BuyListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_two_button, null);
        // A window feature must be requested before content is set, and onCreateView runs before
        // the dialog gets its content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.buy_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.buy_message);

        TextView leftTv = (TextView)v.findViewById(R.id.tvLeft);

        leftTv.setText(R.string.buy_no_thanks);
        leftTv.setOnClickListener(cancelListener);

        TextView rightTv = (TextView)v.findViewById(R.id.tvRight);
        rightTv.setText(R.string.buy_rate_now);

        rightTv.setOnClickListener(rateNowListener);

        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Only delegates to DialogFragment.show and returns its commit id.
        return super.show(transaction, tag);
    }

    class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getDialog().cancel();
        }
    }

    class BuyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The intent's component is built with the application context, but the activity
            // starts it, so no new-task flag is needed.
            Intent i = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);

            i.putExtra("needToBuy", true);

            getActivity().startActivity(i);

            getDialog().cancel();
        }
    }
}
