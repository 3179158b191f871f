package com.torvodex.translate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

public class DetailedTranslationActivity extends AppCompatActivity {
    TranslationView presenter;
    TranslationItem translation;
    boolean fromWordList = false;
    LinearLayout synonymLayout;
    TranslitViewBuilder helper;

    TranslationDbHelper wordDatabase;
    Context context;
    LayoutInflater inflater;
    ProgressBar progressBar;
    int layoutHeight;

    // Stores reference to edit and save
    // toolbar menu items
    MenuItem editItem;
    MenuItem saveItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set UI style
        setContentView(R.layout.activity_detailed_translation);

        // check if this class was called from word list activity
        // if so then open enable edit and save buttons
        Intent callIntent = getIntent();
        fromWordList = callIntent.getBooleanExtra("fromWordlist", false);

        // create toolbar
        setupToolbar();

        // get a context reference
        context = getApplicationContext();
        inflater = LayoutInflater.from(context);
        wordDatabase = new TranslationDbHelper(context);

        // ref progress bar for searching
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layoutHeight = 0;
        final RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.rlData);
        // Records the first measured height of rlData; onResume reuses it so the later layout does
        // not shrink below it.
        relLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call so the height is taken only once.
                removeLayoutListener(relLayout, this);
                layoutHeight = relLayout.getHeight();
            }
        });

        // get translation from previous activity
        Intent intent = getIntent();
        translation = (TranslationItem) intent.getSerializableExtra("DetailTranslation");
        // Without a translation extra the screen has nothing to show, so it closes at once.
        if (translation == null) {
            finish();
            return;
        }

        // create a translation view presenter
        presenter = new TranslationView(getApplicationContext(), translation, progressBar);
        presenter.activity = this;

        // create helper
        helper = new TranslitViewBuilder(context);

        String[] fromLangParams = AppUtils.getLanguagePair(getApplicationContext(), translation.getLangFrom());
        String[] toLangParams = AppUtils.getLanguagePair(getApplicationContext(), translation.getLangTo());

        // update speak flag if called from history
        // get flags for from and to text
        if (!fromWordList) {
            // Only history entries get speech flags refreshed and written back; word list items
            // keep their stored flags.
            translation = updateSpeakFlags(translation);
        }

        // ref original text
        TextView tvOrignal = (TextView) findViewById(R.id.tvOriginal);

        // ref translated text
        TextView tvTranslated = (TextView) findViewById(R.id.tvTranslation);

        // ref auto corrected text
        RelativeLayout rrlAutoCorrect = (RelativeLayout) findViewById(R.id.rlAutoCorrect);
        rrlAutoCorrect.setVisibility(View.GONE);

        // set text
        presenter.bindTranslation(tvOrignal, tvTranslated, 0);

        // set original and translated language names
        TextView tvLangFrom = (TextView) findViewById(R.id.tvLangFrom);
        TextView tvLangTo = (TextView) findViewById(R.id.tvLangTo);
        // Index 1 of the language params is used as the display name.
        presenter.setUpperCaseTexts(tvLangFrom, fromLangParams[1], tvLangTo, toLangParams[1]);

        // to show speaker icons based on flags
        if (translation.isLangFromSpeakSupported()) {
            // ref speaker from
            ImageView ivSpeakFrom = (ImageView) findViewById(R.id.ivSpeakFrom);
            presenter.bindSpeak(ivSpeakFrom, translation.getOriginal(), translation.getLangFrom());
        }
        if (translation.isLangToSpeakSupported()) {
            // ref speaker to
            ImageView ivSpeakTo = (ImageView) findViewById(R.id.ivSpeakTo);
            presenter.bindSpeak(ivSpeakTo, translation.getTranslation(), translation.getLangTo());
        }

        // ref layout container for linear layout for synonym elements
        synonymLayout = (LinearLayout) findViewById(R.id.llSynonymParams);
        // get synonyms for original text
        String trans_synonyms = translation.getSynonyms();

        // check if there are any synonyms for this item
        if (!trans_synonyms.isEmpty()) {
            // dynamically add synonym view items
            // to the layout based on the synonyms
            // available
            presenter.renderTranslationBlock(trans_synonyms, synonymLayout, 0);
        }

        // hide the divider when synonyms are shown and no transliteration
        // is shown, either because there is none or because the preference is off
        if ((!trans_synonyms.isEmpty() && translation.getTranslit().isEmpty()) ||
                !AppUtils.getSettingFlag(context, "ShowTranslit") &&
                        !translation.getTranslit().isEmpty() && !trans_synonyms.isEmpty()) {
            findViewById(R.id.dividerNone).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_translation, menu);
        saveItem = menu.findItem(R.id.action_save);
        saveItem.setVisible(false);

        // Edit is offered only from the word list; editItem stays null otherwise, which the menu
        // handlers rely on by checking fromWordList first.
        if (fromWordList) {
            // store reference to the edit item to hide later
            editItem = menu.findItem(R.id.action_edit);
            editItem.setVisible(true);
            // hide settings menu item if called from word list activity
            MenuItem settings = menu.findItem(R.id.action_settings);
            settings.setVisible(false);
        } else {
            MenuItem editItem = menu.findItem(R.id.action_edit);
            editItem.setVisible(false);
            MenuItem settings = menu.findItem(R.id.action_settings);
            settings.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_settings: {
                // start settings activity
                Intent settings = new Intent(DetailedTranslationActivity.this, SettingsActivity.class);
                startActivity(settings);
                return true;
            }
            case R.id.action_edit: {
                // call editable layout
                if (!fromWordList) {
                    return true;
                } else {
                    // change icon to save button
                    saveItem.setVisible(true);
                    editItem.setVisible(false);
                    // create dynamic layout
                    // hide other elements
                    showEditView();
                }
                return true;
            }
            case R.id.action_save: {
                // when save button is clicked
                // it stores the selected word into database

                // only perform action when
                // activity is loaded from word list
                if (!fromWordList) {
                    return true;
                } else {
                    saveItem.setVisible(false);
                    editItem.setVisible(true);

                    findViewById(R.id.change_word_banner).setVisibility(View.GONE);
                    // call method to loop through synonym elements and get selected
                    // radio button item
                    saveSelectedSynonym();
                }
                return true;
            }
        }
        return false;
    }

    public void onRadioButtonClicked(View view) {
        // get reference to the radio button
        RadioButton radio = (RadioButton) view;
        LinearLayout synonymContainer = (LinearLayout) findViewById(R.id.llSynonymParams);
        // loop through items
        for (int i = 0; i < synonymContainer.getChildCount(); i++) {
            LinearLayout temp = (LinearLayout) synonymContainer.getChildAt(i);
            // Children from index 2 are synonym rows; the first two of each group are skipped, so
            // only rows get unchecked.
            for (int j = 2; j < temp.getChildCount(); j++) {
                // get reference to the main relative layout
                RelativeLayout child = (RelativeLayout) temp.getChildAt(j);
                RadioButton radioButton = (RadioButton) child.findViewById(R.id.radioButton);
                // uncheck the radio button
                radioButton.setChecked(false);
            }
        }
        // check this radio button
        radio.setChecked(true);
    }

    void setupToolbar() {
        // initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showEditView() {
        // show the editable text box
        findViewById(R.id.change_word_banner).setVisibility(View.VISIBLE);
        // hide other views
        final LinearLayout trans_items = (LinearLayout) findViewById(R.id.itemTransDetail);
        if (trans_items.findViewById(R.id.ivSpeakFrom).getVisibility() == View.VISIBLE)
            trans_items.findViewById(R.id.ivSpeakFrom).setVisibility(View.INVISIBLE);
        if (trans_items.findViewById(R.id.ivSpeakTo).getVisibility() == View.VISIBLE)
            trans_items.findViewById(R.id.ivSpeakTo).setVisibility(View.INVISIBLE);

        final RadioButton is_main = (RadioButton) trans_items.findViewById(R.id.radioButtonMain);
        // assign layout parameters
        RadioGroup.LayoutParams layParam = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );

        // margin used to place the radio button
        int margin_left_dp = (int) context.getResources().getDimension(R.dimen.left_margin_checkbox);
        layParam.weight = 1.f;
        // Moves the radio button up by half the block height plus the margin, e.g. height 200 px
        // and margin 16 px gives -116.
        layParam.topMargin = -1 * trans_items.getHeight() / 2 - margin_left_dp;
        layParam.gravity = Gravity.RIGHT;
        layParam.rightMargin = margin_left_dp;

        // make the radio button visible and set layout params
        is_main.setLayoutParams(layParam);
        is_main.setGravity(Gravity.RIGHT);
        is_main.setVisibility(View.VISIBLE);

        // Pre-checks the main button only when the shown translation is already the main one.
        if (translation.getTranslation().equals(translation.getExtraInfo()))
            is_main.setChecked(true);

        // also make the synonym section editable
        if (!translation.getSynonyms().isEmpty()) {
            presenter.checkSynonymRadios((LinearLayout) findViewById(R.id.llSynonymParams), translation);
        }
    }

    private void showSynonymView() {
        // show the main translation with synonyms and transliteration

        // hide edit text
        findViewById(R.id.change_word_banner).setVisibility(View.GONE);
        // show the speaker icons again
        final LinearLayout trans_items = (LinearLayout) findViewById(R.id.itemTransDetail);
        if (trans_items.findViewById(R.id.ivSpeakFrom).getVisibility() == View.INVISIBLE)
            trans_items.findViewById(R.id.ivSpeakFrom).setVisibility(View.VISIBLE);
        if (trans_items.findViewById(R.id.ivSpeakTo).getVisibility() == View.INVISIBLE)
            trans_items.findViewById(R.id.ivSpeakTo).setVisibility(View.VISIBLE);

        final RadioButton is_main = (RadioButton) trans_items.findViewById(R.id.radioButtonMain);
        is_main.setChecked(false);
        is_main.setVisibility(View.INVISIBLE);

        if (!translation.getSynonyms().isEmpty()) {
            // The list is cleared before rebuilding so views are not added twice.
            presenter.clearResults((LinearLayout) findViewById(R.id.llSynonymParams));
            helper.updateTranslitView(synonymLayout, translation);
            presenter.renderTranslationBlock(translation.getSynonyms(), synonymLayout, 0);
        }
    }

    // iterate through each synonym item and check radio button item to see if
    // it is selected, once selected store it as the main translation and update it in
    // the database
    public void saveSelectedSynonym() {
        // get reference to the radio button
        RadioButton isMain = (RadioButton) findViewById(R.id.radioButtonMain);
        // The main button wins; otherwise every checked synonym row is saved in turn.
        if (isMain.isChecked()) {
            // update database with main synonym item
            wordDatabase.updateTranslation(translation, translation.getTranslation());
            // update local main object
            translation.setExtraInfo(translation.getTranslation());
            // refill synonym view
            showSynonymView();
        } else {
            LinearLayout synonymContainer = (LinearLayout) findViewById(R.id.llSynonymParams);
            // loop through items
            for (int i = 0; i < synonymContainer.getChildCount(); i++) {
                LinearLayout temp = (LinearLayout) synonymContainer.getChildAt(i);
                for (int j = 2; j < temp.getChildCount(); j++) {
                    // get reference to the main relative layout
                    RelativeLayout child = (RelativeLayout) temp.getChildAt(j);
                    RadioButton radioButton = (RadioButton) child.findViewById(R.id.radioButton);
                    if (radioButton.isChecked()) {
                        // get reference to the text view from the child
                        RelativeLayout brother = (RelativeLayout) radioButton.getParent();
                        TextView tvSyn = (TextView) brother.findViewById(R.id.tvTransSyn);
                        String synonym = tvSyn.getText().toString();
                        // update database and translation object
                        wordDatabase.updateTranslation(translation, synonym);
                        // update local main object
                        translation.setExtraInfo(synonym);
                        // refill synonym view
                        showSynonymView();
                    }
                }
            }

            // With one group, that group is scanned a second time, so a checked row there is saved
            // again.
            if (synonymContainer.getChildCount() == 1) {
                LinearLayout temp = (LinearLayout) synonymContainer.getChildAt(0);
                for (int j = 2; j < temp.getChildCount(); j++) {
                    // get reference to the main relative layout
                    RelativeLayout child = (RelativeLayout) temp.getChildAt(j);
                    RadioButton radioButton = (RadioButton) child.findViewById(R.id.radioButton);
                    if (radioButton.isChecked()) {
                        // get reference to the text view from the child
                        RelativeLayout brother = (RelativeLayout) radioButton.getParent();
                        TextView tvSyn = (TextView) brother.findViewById(R.id.tvTransSyn);
                        String synonym = tvSyn.getText().toString();
                        // update databse and translation object
                        wordDatabase.updateTranslation(translation, synonym);
                        // update local main object
                        translation.setExtraInfo(synonym);
                        // refill synonym view
                        showSynonymView();
                    }
                }
            }
        }
    }

    /**
     * Updates the database and the item with the same flags, so both agree.
     */
    TranslationItem updateSpeakFlags(TranslationItem c) {
        boolean from_flag = AppUtils.isSttSupported(context, c.getLangFrom());
        boolean to_flag = AppUtils.isSttSupported(context, c.getLangTo());
        wordDatabase.updateSpeakFlags(c.getId(), from_flag, to_flag);
        c.setLangFromSpeakSupported(from_flag);
        c.setLangToSpeakSupported(to_flag);

        return c;
    }

    @Override
    public void onResume() {
        // recreate transliteration view in case
        // the preference has been changed
        helper.updateTranslitView(synonymLayout, translation);
        // re adjust the height of the layout
        setupLayoutListener();

        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the old remove method exists.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    void setupLayoutListener() {
        final LinearLayout relLayout = (LinearLayout) findViewById(R.id.relLayout);
        relLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                removeLayoutListener(relLayout, this);

                // Height is kept only when known and larger, so the layout never gets shorter than
                // its first size.
                if (layoutHeight > 0 && relLayout.getHeight() < layoutHeight)
                    relLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));
            }
        });
    }
}
