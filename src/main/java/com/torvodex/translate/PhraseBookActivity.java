package com.torvodex.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvodex.translate.adapter.PhraseBookAdapter;
import com.torvodex.translate.model.WordListItem;
import com.torvodex.translate.pro.R;

/**
 * Активити списка разговорников и создания нового
 */

public class PhraseBookActivity extends AppCompatActivity implements TextWatcher {

    final int chooseLanguageRequest = 2;

    public PhraseBookAdapter adapter;
    PhraseBookFragment fragment;

    EditText nameField;
    TextView langFromView, langToView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrasebook);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragment = (PhraseBookFragment) getSupportFragmentManager().findFragmentById(R.id.phrasebookFragment);

        nameField = (EditText) findViewById(R.id.etPhrasebookName);
        langFromView = (TextView) findViewById(R.id.tvPhrasebookFrom);
        langToView = (TextView) findViewById(R.id.tvPhrasebookTo);

        // языки нового разговорника по умолчанию берутся из основной пары
        if (AppUtils.isLangSettingsEmpty(this, true)) {
            AppUtils.putPreference(this, "PhrasebookSettings", "langFrom", AppUtils.getPreference(this, "LangSettings", "langFrom"));
            AppUtils.putPreference(this, "PhrasebookSettings", "langTo", AppUtils.getPreference(this, "LangSettings", "langTo"));
        }
        showLanguageNames();

        langFromView.setOnClickListener(new LanguageClickListener(true));
        langToView.setOnClickListener(new LanguageClickListener(false));
        findViewById(R.id.btnAddPhrasebook).setOnClickListener(new AddPhrasebookClickListener());
        ((EditText) findViewById(R.id.etSearchPhrasebook)).addTextChangedListener(this);
    }

    void setAdapter(PhraseBookAdapter adapter) {
        this.adapter = adapter;
    }

    void showLanguageNames() {
        langFromView.setText(AppUtils.getLanguagePair(this, AppUtils.getPreference(this, "PhrasebookSettings", "langFrom"))[1]);
        langToView.setText(AppUtils.getLanguagePair(this, AppUtils.getPreference(this, "PhrasebookSettings", "langTo"))[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLanguageNames();
    }

    class AddPhrasebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String name = nameField.getText().toString().trim();

            if (!name.isEmpty()) {
                WordListItem item = new WordListItem();
                item.setName(name);
                item.setFromLang(AppUtils.getPreference(PhraseBookActivity.this, "PhrasebookSettings", "langFrom"));
                item.setToLang(AppUtils.getPreference(PhraseBookActivity.this, "PhrasebookSettings", "langTo"));
                item.setLastUpdate(System.currentTimeMillis());
                fragment.database.addPhraseBookEntry(item);

                nameField.setText("");
                fragment.reload();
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
            Intent intent = new Intent(PhraseBookActivity.this, LanguageChooserActivity.class);
            intent.putExtra(LanguageChooserFragment.argTranslateFrom, translateFrom);
            intent.putExtra(LanguageChooserFragment.argPhrasebook, true);
            startActivityForResult(intent, chooseLanguageRequest);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.getFilter().filter(s);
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
