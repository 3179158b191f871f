/*
 * Dialog shown when speech output is unavailable. The right button closes it. The left button
 * tries to open a store page for installing voice support, shows a toast if nothing can open it,
 * and closes the dialog either way.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodex.translate.pro.R;

public class NoVoiceDialog extends DialogFragment {
    View.OnClickListener dismissListener = new DismissVoiceListener();

    View.OnClickListener installListener = new InstallTtsListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_two_button, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.no_voice_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.no_voice_message);

        TextView okTv = (TextView)v.findViewById(R.id.tvRight);

        // The OK label reuses the no-internet dialog's string.
        okTv.setText(R.string.no_internet_ok);
        okTv.setOnClickListener(dismissListener);

        TextView settingsTv = (TextView)v.findViewById(R.id.tvLeft);
        settingsTv.setText(R.string.no_text_to_speech_install);

        settingsTv.setOnClickListener(installListener);

        return v;
    }

    class InstallTtsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);

            try {
                // The market: scheme needs an installed store app; without one, startActivity
                // throws ActivityNotFoundException and the catch shows a toast instead.
                installIntent.setData(Uri.parse("market://details?id=com.google.android.voicesearch"));
                // NO_HISTORY keeps the store page off the back stack, and CLEAR_WHEN_TASK_RESET
                // removes it when the task is reset.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(installIntent);

                getDialog().cancel();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.no_voice_installation_fail), Toast.LENGTH_SHORT).show();
            }
            // This cancel runs on both the success path and the failure path.
            getDialog().cancel();
        }
    }

    class DismissVoiceListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getDialog().cancel();
        }
    }
}
