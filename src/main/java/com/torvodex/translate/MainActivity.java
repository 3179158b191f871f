package com.torvodex.translate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torvodex.translate.adapter.TranslationsAdapter;
import com.torvodex.translate.dialog.NoInternetDialog;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

/**
 * Главный экран: история переводов и панель ввода
 */

public class MainActivity extends AppCompatActivity {

    public final String noInternetTag = "NoInternet";

    TranslationState translationState = new TranslationState();
    TranslationsAdapter translationsAdapter;
    LangPanelFragment langPanel;

    BroadcastReceiver resultReceiver = new TranslationResultReceiver();

    void setTranslationsAdapter(TranslationsAdapter adapter) {
        this.translationsAdapter = adapter;
    }

    void showNoConnection() {
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.show(getFragmentManager(), noInternetTag);
    }

    /**
     * Состояние текущего запроса перевода
     */
    class TranslationState {
        boolean inProgress;
        boolean requested;

        void setInProgress(boolean inProgress) {
            this.inProgress = inProgress;
        }

        void setRequested(boolean requested) {
            this.requested = requested;
        }
    }

    // приём результатов от TranslationService
    class TranslationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torvodex.translate.action.ok")) {
                TranslationsListFragment.translationLoader.completionListener.onComplete(
                        (TranslationItem) intent.getSerializableExtra("DetailTranslation"));
                langPanel.onTranslationLoaded();
            } else {
                Toast.makeText(context, getResources().getString(R.string.translating_problem), Toast.LENGTH_SHORT).show();
                langPanel.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        langPanel = (LangPanelFragment) getSupportFragmentManager().findFragmentById(R.id.langPanel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvodex.translate.action.ok");
        intentFilter.addAction("com.torvodex.translate.action.error");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            startActivity(new Intent(this, TranslationsSearchActivity.class));
            return true;
        }
        if (id == R.id.action_phrasebooks) {
            startActivity(new Intent(this, PhraseBookActivity.class));
            return true;
        }
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
