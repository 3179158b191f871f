/*
 * Shows the translations of one word list in a RecyclerView, keeping them in the static items
 * list. A background loader gives the database helper the TranslationRequester holder, whose
 * listener and callback are this fragment; rows appended through addTranslation go into a per-load
 * list, which a UI-thread runnable then copies into items. A local broadcast receiver, registered
 * while the fragment is resumed, puts each new translation at the top or shows an error toast,
 * then resets the activity's progress bar and input field. Loads start in onCreateView and again
 * in every onResume.
 */
package com.torvodex.translate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodex.translate.adapter.TranslationListAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

/**
 * Фрагмент со списком переводов
 */

public class WordlistFragment extends android.support.v4.app.Fragment implements TranslationRequester.Listener, TranslationRequester.Marker {

    /**
     * Static fields are shared by all instances; onCreate and onCreateView overwrite them with the
     * current fragment's values.
     */
    public static WordlistActivity activity;
    public static Context appContext;             // контекст приложения
    public static RecyclerView recyclerView;
    TranslationListAdapter adapter;
    public View emptyPhrasebookView;
    public View emptyPhrasebookHintView;
    public TextView emptySearchView;

    public TranslationDbHelper database;

    LayoutInflater inflater;

    public static ProgressBar progressBar;

    CustomLayoutManager layoutManager;

    // загрузчик переводов из базы данных в отдельном потоке
    public Runnable loadRunnable = new WordlistLoader();

    static TranslationRequester holder;

    LocalBroadcastManager broadcastManager;
    BroadcastReceiver resultReceiver = new TranslationResultReceiver();

    /**
     * Holds the rows on screen, and the adapter is built on this same list, so every change here
     * must be followed by a notify or a count update.
     */
    public static ArrayList<TranslationItem> items = new ArrayList<>();
    // rows read by the loader thread; the UI thread moves them into items
    ArrayList<TranslationItem> loaded = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        View rootView = this.inflater.inflate(
                R.layout.wordlist_fragment,
                container,
                false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvWordlist);

        database = new TranslationDbHelper(getActivity());

        emptyPhrasebookView = rootView.findViewById(R.id.tvEmptyPhrasebook);
        emptyPhrasebookHintView = rootView.findViewById(R.id.tvEmptyPhrasebookHint);
        emptySearchView = (TextView) rootView.findViewById(R.id.tvEmptySearchWd);

        // items is static, so rows left by an earlier fragment are dropped before the adapter is
        // built on it.
        items.clear();
        setupRecycler();

        // Both this load and the one from onResume run; the lock on WordlistLoader.run keeps them
        // one after the other.
        new Thread(loadRunnable).start();

        progressBar = (ProgressBar) rootView.findViewById(R.id.wordlistProgressBar);

        recyclerView.setOnTouchListener(new HideKeyboardTouchListener());

        return rootView;
    }

    @Override
    public void addTranslation(TranslationItem item) {
        // The shared counter is bumped for database rows as well as for new results.
        loaded.add(item);
        AppUtils.addedCount++;
    }

    @Override
    public void addNewTranslation(TranslationItem item, int position) {
        // New results go to index 0, newest first, and only that single insert is reported to the
        // adapter.
        items.add(0, item);
        adapter.notifyInserted(0);
        AppUtils.addedCount++;
    }

    class HideKeyboardTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard on any touch of the list; returning false lets the RecyclerView
            // still scroll and handle taps.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        }
    }

    void registerResultReceiver() {
        // Registered on the in-process local manager, so only local broadcasts with these two
        // actions arrive.
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvodex.translate.action.ok");
        intentFilter.addAction("com.torvodex.translate.action.error");
        broadcastManager.registerReceiver(resultReceiver, intentFilter);
    }

    class TranslationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torvodex.translate.action.ok")) {
                // The listener is this fragment, set in setupRecycler, so the item from
                // "DetailTranslation" is inserted at the top.
                holder.listener.addNewTranslation((TranslationItem) intent.getSerializableExtra(
                        "DetailTranslation")
                        , items.size());
            } else if (intent.getAction().equals("com.torvodex.translate.action.error")) {
                Toast.makeText(context, getResources().getString(R.string.translating_problem), Toast.LENGTH_SHORT).show();
            }

            // Both outcomes end the request: the progress bar is hidden, the input is cleared and
            // the list scrolls to the newest item.
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.inputField.setText("");

            layoutManager.scrollToPosition(0);
        }
    }

    boolean loadFromDatabase() {

        // The list id is read from the host activity's intent as a Long.
        long listId = (long) getActivity().getIntent().getSerializableExtra("id");

        return database.feedTranslationsByTimeStamp(holder, listId);
    }

    class WordlistLoader implements Runnable {

        // One load at a time, each into a new list, so loads started together do not mix their rows
        @Override
        public synchronized void run() {
            // Each load gets a new list, because the previous load's UiUpdateRunnable may still
            // hold its own list and clearing that list would empty the pending update.
            loaded = new ArrayList<>();

            loadFromDatabase();

            // Changes to items and the adapter are posted to the main thread.
            getActivity().runOnUiThread(new UiUpdateRunnable());
        }

        class UiUpdateRunnable implements Runnable {
            /**
             * Captured when the runnable is built, still inside the synchronized run, so it keeps
             * this load's list even after the next load replaces loaded.
             */
            final ArrayList<TranslationItem> rows = loaded;

            @Override
            public void run() {
                // Replaces the contents instead of appending, so repeated loads never duplicate
                // rows.
                items.clear();
                items.addAll(rows);
                adapter.updateCounts(items.size(), AppUtils.visibleCount);
            }
        }
    }

    void setupLayoutListener() {
        final View rootView = getActivity().findViewById(R.id.wordlistFragment);

        ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: on the first layout pass the listener removes itself, then sets the
                // adapter's selection.
                adapter.removeLayoutListener(rootView, this);
                adapter.setSelectedIndex(500);
            }
        });
    }

    void setupRecycler() {
        layoutManager = new CustomLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is handed to the activity so that its search and its add button act on the
        // same adapter.
        adapter = new TranslationListAdapter(getActivity(), items, this);
        ((WordlistActivity) getActivity()).setAdapter(adapter);

        recyclerView.setAdapter(adapter);

        // The holder reports back to this fragment for both listener and callback calls.
        holder.setListener(this);
        holder.setCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (WordlistActivity) getActivity();
        holder = new TranslationRequester();
        // Null marks the receiver as unregistered, so the first onResume registers it.
        broadcastManager = null;
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity's view exists, because the listener looks up a view in the
        // activity layout.
        setupLayoutListener();
    }

    @Override
    public void onResume() {
        if (broadcastManager == null) registerResultReceiver();

        new Thread(loadRunnable).start();

        // Each resume starts another background load on a new thread before the adapter reloads.
        adapter.reload();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistered while paused, so results that arrive in the background are not applied;
        // nulling the manager makes onResume register again.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(resultReceiver);
        broadcastManager = null;

        super.onPause();
    }
}
