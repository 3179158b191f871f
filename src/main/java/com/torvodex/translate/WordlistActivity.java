/*
 * Hosts a single word list. The intent supplies the list id and its language pair; the add button
 * sends the trimmed, lower-cased input to a WordlistLoadTask, and the toolbar search filters the
 * list adapter. The embedded fragment creates the adapter and hands it over through setAdapter, so
 * search and add depend on the fragment's setup having run. The application context and database
 * helper sit in static fields, and the fragment reaches this activity's input field and progress
 * bar directly.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.torvodex.translate.adapter.TranslationListAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.dialog.NoInternetDialog;
import com.torvodex.translate.pro.R;

/**
 * Активити списка слов с поиском по нему
 */

public class WordlistActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Set in every onCreate, so each new instance's values replace any earlier ones.
     */
    public static Context appContext;
    public static TranslationDbHelper database;

    EditText inputField;

    TranslationListAdapter adapter;

    public ProgressBar progressBar;

    public long wordlistId;
    public String[] langs;

    Button addButton;

    /**
     * Used as the fragment tag for the no-internet dialog.
     */
    public final String noInternetTag = "NoInternet";

    View.OnClickListener addClickListener = new AddWordClickListener();

    /**
     * WordlistFragment calls this when it builds its adapter; until then adapter is null.
     */
    void setAdapter(TranslationListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering runs through the adapter's Filter; returning false leaves the SearchView its
        // default handling.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }

    class AddWordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // E.g. "  Hello " becomes "hello"; input of only whitespace becomes "" and starts no
            // task.
            String inputText = inputField.getText().toString().trim().toLowerCase();

            // Any multi-selection in the list is cleared before a word is added.
            if (adapter.actionModeCallback != null) adapter.actionModeCallback.clearSelection();

            if (!inputText.isEmpty()) {
                // Each click with text starts a new task, which gets the list id and language pair
                // read in onCreate.
                WordlistLoadTask wordlistLoadTask = new WordlistLoadTask(progressBar
                        , appContext, database, WordlistActivity.this, wordlistId, langs);

                wordlistLoadTask.execute(inputText);
            }
        }
    }

    void showNoInternetDialog() {

        NoInternetDialog dialog = new NoInternetDialog();
        dialog.show(getFragmentManager(), noInternetTag);
    }

    public int toolbarHeight = 0;

    class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // While the search field has focus, the add panel is hidden and the fragment gets
                // a negative bottom padding equal to the action-bar height; losing focus restores
                // both.
                findViewById(R.id.flPanelWd).setVisibility(View.INVISIBLE);
                findViewById(R.id.wordlistFragment).setPadding(0, 0, 0, adapter.getActionBarHeight() * (-1));
            } else {
                findViewById(R.id.flPanelWd).setVisibility(View.VISIBLE);
                findViewById(R.id.wordlistFragment).setPadding(0, 0, 0, 0);
            }
        }
    }

    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Wordlist");
        toolbarHeight = ab.getHeight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordlist);

        appContext = getApplicationContext();
        database = new TranslationDbHelper(appContext);

        inputField = (EditText) findViewById(R.id.etInputWordlist);

        // The intent must carry "langs" as a String array and "id" as a Long; a missing "id"
        // cannot be unboxed to long.
        langs = (String[]) getIntent().getSerializableExtra("langs");

        wordlistId = (long) getIntent().getSerializableExtra("id");

        addButton = (Button) findViewById(R.id.btnAddWordlist);
        progressBar = (ProgressBar) findViewById(R.id.wordlistProgressBar);

        addButton.setOnClickListener(addClickListener);

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wordlist_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_list);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener());

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper held in the static field; the next onCreate replaces it.
        database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search item is consumed here; filtering is driven by the listener set in
        // onCreateOptionsMenu.
        if (id == R.id.action_search) return true;

        if (id == android.R.id.home) {

            // Up navigation starts PhraseBookActivity explicitly and finishes this screen, instead
            // of relying on the back stack.
            Intent mainIntent = new Intent(this, PhraseBookActivity.class);
            startActivity(mainIntent);

            finish();
            return true;
        }
        return false;
    }
}
