package com.torvodex.translate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.Suggestion;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

/**
 * Активити выбора языка: недавние языки, затем все языки, с поиском по названию
 */

public class LanguageChooserActivity extends AppCompatActivity implements TextWatcher {

    LanguageChooserFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_chooser);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean translateFrom = getIntent().getBooleanExtra(LanguageChooserFragment.argTranslateFrom, false);
        boolean phrasebookMode = getIntent().getBooleanExtra(LanguageChooserFragment.argPhrasebook, false);

        fragment = LanguageChooserFragment.newInstance(translateFrom, phrasebookMode);
        fragment.items = buildItems(translateFrom, phrasebookMode);
        getSupportFragmentManager().beginTransaction().add(R.id.chooserContainer, fragment).commit();

        ((EditText) findViewById(R.id.etSearchLanguage)).addTextChangedListener(this);
    }

    ArrayList<Suggestion> buildItems(boolean translateFrom, boolean phrasebookMode) {
        String current = AppUtils.getPreference(this, phrasebookMode ? "PhrasebookSettings" : "LangSettings",
                translateFrom ? "langFrom" : "langTo");
        String[] langs = getResources().getStringArray(R.array.languages_array);

        ArrayList<Suggestion> items = new ArrayList<>();
        items.add(new Suggestion(getString(R.string.recent_languages)));
        for (String tag : new TranslationDbHelper(this).getLangTags()) {
            for (String lang : langs) {
                if (lang.split(":")[1].equals(tag)) items.add(buildSuggestion(lang, current));
            }
        }
        items.add(new Suggestion(getString(R.string.all_languages)));
        for (String lang : langs) items.add(buildSuggestion(lang, current));
        return items;
    }

    Suggestion buildSuggestion(String lang, String current) {
        String[] nameAndCode = lang.split(":");
        int flagRes = getResources().getIdentifier(AppUtils.toPrefLangCode(nameAndCode[1]), "drawable", getPackageName());
        return new Suggestion(flagRes, nameAndCode[0], nameAndCode[1], AppUtils.getSttLanguage(this, nameAndCode[1]),
                1, nameAndCode[1].equals(current));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
