/*
 * Searches saved translations as the user types. Each change to the query stores the text and
 * restarts loader 1; its TranslationCursorLoader is built from that text, and the cursor it
 * returns is swapped into the list adapter. Tapping a result reads the row at that position into a
 * TranslationItem through the database helper and opens DetailedTranslationActivity with it.
 * onDestroy closes the helper and the last cursor taken by a click, then destroys the loader.
 */
package com.torvodex.translate;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvodex.translate.adapter.WordlistCursorAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

/**
 * Активити поиска по сохранённым переводам
 */

public class TranslationsSearchActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    WordlistCursorAdapter adapter;

    Cursor cursor;
    TranslationDbHelper database;

    String queryString;

    final int loaderId = 1;

    AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener();

    public void setCursor(Loader<Cursor> loader, Cursor data) {
        // Runs after every finished load, so the list shows the results of the latest query.
        adapter.swapCursor(data);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every keystroke runs the query again; returning true marks the event as handled, so the
        // SearchView takes no default action.
        search(query);
        return true;
    }

    void search(String query) {
        queryString = query;
        // queryString must be set before restartLoader, because onCreateLoader reads it to build
        // the new loader; forceLoad starts the query at once.
        getLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SearchView searchView = toolbar.findViewById(R.id.searchView);
        // Not iconified, so the search field opens already expanded when the screen appears.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
    }

    void setupList() {
        // cursor is still null here, so the list stays empty until the first query finishes.
        adapter = new WordlistCursorAdapter(getApplicationContext(), cursor);
        ListView lvSearch = (ListView) findViewById(R.id.lvSearch);
        lvSearch.setAdapter(adapter);
        // This view is shown in place of the list while the adapter holds no rows.
        lvSearch.setEmptyView(findViewById(R.id.tvEmptySearch));
        lvSearch.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        database = new TranslationDbHelper(getApplicationContext());

        setupToolbar();

        setupList();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each restart builds a new loader that carries the current query text.
        return new TranslationCursorLoader(queryString, getApplicationContext());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the cursor last taken by a click is closed here; destroyLoader then releases the
        // loader's own data.
        if (cursor != null) cursor.close();
        database.close();
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the list stops using data the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Other menu items are left unhandled.
        return false;
    }

    class SearchResultClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's current cursor comes from the latest load, so position indexes the
            // rows on screen.
            cursor = adapter.getCursor();
            cursor.moveToPosition(position);

            // Column positions are looked up by name on each click and passed with the cursor to
            // the helper, which builds the item from the current row.
            TranslationItem item = database.readTranslation(cursor
                    , cursor.getColumnIndex("_id")
                    , cursor.getColumnIndex("Original")
                    , cursor.getColumnIndex("LangFrom")
                    , cursor.getColumnIndex("LangTo")
                    , cursor.getColumnIndex("Synonyms")
                    , cursor.getColumnIndex("Translation")
                    , cursor.getColumnIndex("Translit")
                    , cursor.getColumnIndex("SpeakFrom")
                    , cursor.getColumnIndex("SpeakTo")
                    , cursor.getColumnIndex("TimeStamp"));

            Intent detailIntent = new Intent(getApplicationContext(), DetailedTranslationActivity.class);
            // The item is stored under "DetailTranslation" for the detail screen to read.
            detailIntent.putExtra("DetailTranslation", item);
            startActivity(detailIntent);
        }
    }
}
