/*
 * Dialog shown when there is no network. The right button closes it. The left button opens the
 * system settings screen and then cancels.
 */
package com.torvodex.translate.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class NoInternetDialog extends DialogFragment {
    View.OnClickListener settingsListener = new OpenSettingsListener();

    View.OnClickListener okListener = new DismissListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_two_button, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        ((TextView)v.findViewById(R.id.tvTitle)).setText(R.string.no_internet_title);
        ((TextView)v.findViewById(R.id.tvMessage)).setText(R.string.no_Internet_message);

        // Here the right button dismisses and the left one opens settings, unlike the
        // confirm-on-right order of the other two-button dialogs.
        TextView okTv = (TextView)v.findViewById(R.id.tvRight);

        okTv.setText(R.string.no_internet_ok);
        okTv.setOnClickListener(okListener);

        TextView settingsTv = (TextView)v.findViewById(R.id.tvLeft);
        settingsTv.setText(R.string.no_internet_settings);

        settingsTv.setOnClickListener(settingsListener);

        return v;
    }

    class DismissListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getDialog().cancel();
        }
    }

    class OpenSettingsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // ACTION_SETTINGS opens the main system settings screen, and the user picks the
            // network page from there.
            Intent i = new Intent(Settings.ACTION_SETTINGS);
            startActivity(i);

            // The dialog is cancelled after the settings activity is started, so it is gone when
            // the user returns.
            getDialog().cancel();
        }
    }
}
