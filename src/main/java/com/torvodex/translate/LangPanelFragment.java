package com.torvodex.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.pro.R;

import java.util.Locale;

/**
 * Панель выбора языков и ввода текста для перевода
 */

public class LangPanelFragment extends Fragment {

    final int chooseLanguageRequest = 1;

    EditText inputField;
    Button translateButton;
    TextView langFromView, langToView;
    ProgressBar progressBar;
    TranslationDbHelper database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lang_panel, container, false);

        inputField = (EditText) rootView.findViewById(R.id.etInput);
        translateButton = (Button) rootView.findViewById(R.id.btnTranslate);
        langFromView = (TextView) rootView.findViewById(R.id.tvPanelFrom);
        langToView = (TextView) rootView.findViewById(R.id.tvPanelTo);

        database = new TranslationDbHelper(getActivity().getApplicationContext());

        // при первом запуске пара языков берётся из языка устройства
        if (AppUtils.isLangSettingsEmpty(getActivity(), false)) {
            String langFrom = AppUtils.getLanguagePair(getActivity(), Locale.getDefault().getLanguage())[0];
            String langTo = AppUtils.getLanguagePair(getActivity(), "")[0];
            if (langTo.equals(langFrom))
                langTo = getResources().getStringArray(R.array.languages_array)[0].split(":")[1];
            AppUtils.putPreference(getActivity(), "LangSettings", "langFrom", langFrom);
            AppUtils.putPreference(getActivity(), "LangSettings", "langTo", langTo);
        }
        showLanguageNames();

        translateButton.setOnClickListener(new TranslateClickListener());
        langFromView.setOnClickListener(new LanguageClickListener(true));
        langToView.setOnClickListener(new LanguageClickListener(false));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = TranslationsListFragment.progressBar;
    }

    void showLanguageNames() {
        String langFrom = AppUtils.getPreference(getActivity(), "LangSettings", "langFrom");
        String langTo = AppUtils.getPreference(getActivity(), "LangSettings", "langTo");
        langFromView.setText(AppUtils.getLanguagePair(getActivity(), langFrom)[1]);
        langToView.setText(AppUtils.getLanguagePair(getActivity(), langTo)[1]);
    }

    // перевод получен: прячем прогресс и при необходимости очищаем поле ввода
    void onTranslationLoaded() {
        progressBar.setVisibility(View.INVISIBLE);
        if (AppUtils.getSettingFlag(getActivity(), "ClearText"))
            inputField.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLanguageNames();
    }

    class TranslateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String inputText = inputField.getText().toString().trim();

            if (!inputText.isEmpty()) {
                new TranslateTask(progressBar, getActivity().getApplicationContext(), database,
                        (MainActivity) getActivity(), LangPanelFragment.this).execute(inputText);
            }
        }
    }

    class LanguageClickListener implements View.OnClickListener {
        boolean translateFrom;

        LanguageClickListener(boolean translateFrom) {
            this.translateFrom = translateFrom;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LanguageChooserActivity.class);
            intent.putExtra(LanguageChooserFragment.argTranslateFrom, translateFrom);
            intent.putExtra(LanguageChooserFragment.argPhrasebook, false);
            startActivityForResult(intent, chooseLanguageRequest);
        }
    }
}
