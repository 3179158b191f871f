/*
 * Three-button rating prompt. Each button writes its answer through RatePreferences and cancels.
 * Rate now opens this app's store page and saves agreement as true. Remind later saves the current
 * time. No thanks saves agreement as false.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class RateDialog extends DialogFragment {
    View.OnClickListener neverListener = new NeverListener();

    View.OnClickListener remindLaterListener = new RemindLaterListener();

    View.OnClickListener rateNowListener = new RateNowListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The three-button layout uses its own view ids, tvRateNow, tvRateLater and tvRateNever,
        // instead of tvLeft and tvRight.
        View v = inflater.inflate(R.layout.dialog_three_button, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.rate_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.rate_message);

        TextView rateNowTv = (TextView)v.findViewById(R.id.tvRateNow);

        rateNowTv.setText(R.string.rate_rate_now);
        rateNowTv.setOnClickListener(rateNowListener);

        TextView remindTv = (TextView)v.findViewById(R.id.tvRateLater);
        remindTv.setText(R.string.rate_remind_me_later);

        remindTv.setOnClickListener(remindLaterListener);

        TextView neverTv = (TextView)v.findViewById(R.id.tvRateNever);
        neverTv.setText(R.string.rate_no_thanks);

        neverTv.setOnClickListener(neverListener);

        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Only delegates to DialogFragment.show and returns its commit id.
        return super.show(transaction, tag);
    }

    class RemindLaterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Saves the moment of this click; the agreement flag is left unchanged.
            RatePreferences.saveRemindTime(getActivity());

            getDialog().cancel();
        }
    }

    class NeverListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // False is stored under the same key that rate now sets to true, so the last choice
            // wins.
            RatePreferences.setAgreedToRate(getActivity(), false);

            getDialog().cancel();
        }
    }

    class RateNowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The store is opened before the flag is saved; with no app to open it, the answer is
            // still saved and the dialog closes.
            try {
                getActivity().startActivity(AppStoreUtils.createRateIntent(getActivity()));
            } catch (ActivityNotFoundException e) {
            }

            // The stored value is true even when no store could be opened.
            RatePreferences.setAgreedToRate(getActivity(), true);

            getDialog().cancel();
        }
    }
}
