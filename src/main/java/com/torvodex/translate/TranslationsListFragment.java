/*
 * Shows the running list of translations in a RecyclerView and keeps it in step with stored
 * history and newly finished translations. The list lives in the static translations field, which
 * TranslationsAdapter also holds, so each change is made to that list and followed by an adapter
 * refresh or count update. onCreate creates the shared TranslationCallbacks and reads the History
 * flag. onCreateView builds the list, registers this fragment as the loader's listener and loads
 * history, which TranslationDbHelper feeds back through onResult. New translations arrive in
 * onComplete and are appended through onResultAt, while onStart reacts to settings changed
 * elsewhere: a clear request, History being switched on or off, and premium state.
 */
package com.torvodex.translate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torvodex.translate.adapter.TranslationsAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

public class TranslationsListFragment extends Fragment implements TranslationCallbacks.ResultListener, TranslationCallbacks.CompletionListener {

    /**
     * Static so that removeTouchBlocker can detach it from the static recyclerView without a
     * fragment instance.
     */
    static RecyclerView.OnItemTouchListener touchBlocker = new TouchBlocker();
    /**
     * This list is static and shared by the adapter, the loader callbacks and the loads;
     * every reload clears it first.
     */
    public static ArrayList<TranslationItem> translations = new ArrayList<>();
    public TranslationsAdapter adapter;
    public TranslationDbHelper historyDb;
    /**
     * Each onCreateView overwrites these static views, so they refer to the most recently created
     * fragment view.
     */
    public static RecyclerView recyclerView;
    public View emptyView;
    public static ProgressBar progressBar;
    public static void removeTouchBlocker(){
        recyclerView.removeOnItemTouchListener(touchBlocker);
    }
    TranslitViewBuilder synonymRenderer;
    FloatingActionButton scrollFab;
    View.OnClickListener fabClick = new FabClickListener();
    LayoutInflater inflater;
    int scrollPosition;
    CustomLayoutManager layoutManager;
    boolean historyEnabled;
    /**
     * Value of the History flag at the last check; onStart compares against it so it acts only
     * when the setting has changed.
     */
    boolean prevHistoryEnabled;
    boolean speakEnabled;
    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        View v = this.inflater.inflate(R.layout.translations_list_fragment,container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvTranslations);
        emptyView = v.findViewById(R.id.tvEmpty);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        scrollFab = (FloatingActionButton) v.findViewById(R.id.fabScroll);
        scrollFab.setOnClickListener(fabClick);
        // Shrinks the scroll button to zero size with a duration of 0, so it starts hidden.
        scrollFab.animate().
                scaleX(0f)
                .scaleY(0f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(0)
                .start();
        // Must run before loading, because it creates the adapter and registers this fragment as
        // the listener that receives the loaded rows.
        setupList();
        translations.clear();
        // History is read on the UI thread, where the adapter reads the list; the adapter is
        // refreshed afterwards in LoadDoneRunnable.
        if (historyEnabled) loadTask.run();
        recyclerView.scrollToPosition(translations.size()-1);
        return v;
    }
    /**
     * Scrolls the list, hides the keyboard if it is open, and slides the flPanel frame back to a
     * translationY of 0 over 200 ms.
     */
    class FabClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            scrollToTop();
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText())
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            FrameLayout fl = (FrameLayout) getActivity().findViewById(R.id.flPanel);
            fl.animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(200);
        }
    }
    public FloatingActionButton getScrollFab(){
        return scrollFab;
    }
    /**
     * Static; created in onCreate and passed to the database feed, and setupList points its result
     * and completion listeners at this fragment.
     */
    static TranslationCallbacks translationLoader;
    /**
     * Runs on the UI thread, where the adapter reads the list: the database passes rows back through
     * onResult, and then the adapter is refreshed.
     */
    class LoadRunnable implements Runnable{
        @Override
        public void run() {
            translations.clear();
            loadTranslations();
            // Run directly rather than posted, so the adapter refresh follows the rows just added
            // on this thread.
            new LoadDoneRunnable().run();
        }
        class LoadDoneRunnable implements Runnable{
            @Override
            public void run() {
                adapter.refreshRange(translations.size(),AppUtils.visibleCount);
            }
        }
    }
    /**
     * Full reload: counters return to their starting values, the adapter switches to fixed
     * heights, rows are read again, and the list then scrolls to the last item.
     */
    class ReloadRunnable implements Runnable{
        @Override
        public void run() {
            resetCounters();
            translations.clear();
            adapter.setFixedHeight(true);
            loadTranslations();
            new ReloadDoneRunnable().run();
        }
        class ReloadDoneRunnable implements Runnable {
            @Override
            public void run() {
                adapter.refreshRange(translations.size(),AppUtils.visibleCount);
                scrollToLast();
            }
        }
    }
    Runnable reloadTask = new ReloadRunnable();
    Runnable loadTask = new LoadRunnable();
    /**
     * Handler on the main looper; onResult uses it to move rows that arrive on other threads onto
     * the UI thread.
     */
    final Handler uiThread = new Handler(Looper.getMainLooper());
    /**
     * Acts on a one-shot flag set elsewhere: it empties both the list and the adapter, then writes
     * the flag back to false so the clear happens only once.
     */
    void clearHistoryIfRequested() {
        if (AppUtils.getSettingFlag(getActivity(),"ClearHistory")) {
            translations.clear();
            adapter.clearItems();
            AppUtils.setSetting(getActivity(), "ClearHistory", false);
        }
    }
    void reloadHistory() {
        translations.clear();
        reloadTask.run();
    }
    /**
     * Rebuilds the transliteration block of the last card. If that card has no view yet,
     * findViewByPosition returns null, and the exception is swallowed, leaving the card as it is;
     * with an empty list, the index lookup throws and is ignored the same way.
     */
    void renderSynonyms() {
        try {
            LinearLayout ll = (LinearLayout) layoutManager.findViewByPosition(translations.size()-1)
                    .findViewById(R.id.llSynonymParams);
            synonymRenderer.updateTranslitView(ll,translations.get(translations.size()-1));
        } catch (Exception e) {
        }
    }
    /**
     * The adapter receives the static translations list itself, so rows added by onResult and
     * onResultAt are what it shows; MainActivity is handed the same adapter.
     */
    void setupList() {
        layoutManager = new CustomLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new FabScrollListener(this));
        adapter = new TranslationsAdapter(getActivity(),this,translations);
        MainActivity mainActivity = (MainActivity)getActivity() ;
        mainActivity.setTranslationsAdapter(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new TouchHideKeyboardListener());
        translationLoader.setResultListener(this);
        translationLoader.setCompletionListener(this);
    }
    /**
     * Waits for the first layout pass of the list container, removes itself through the adapter so
     * it runs once, then gives the adapter the RecyclerView's measured height.
     */
    void addLayoutListener() {
        final View listView = getActivity().findViewById(R.id.translationsList);
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adapter.removeLayoutListener(listView, this);
                adapter.setExtraHeight(recyclerView.getHeight());
            }
        });
    }
    /**
     * Returns true at once when History is off; otherwise the helper feeds stored rows to the
     * loader, which passes them to this fragment's onResult.
     */
    boolean loadTranslations() {
        if (!historyEnabled) return true;
        return historyDb.feedUnsyncedTranslations(translationLoader);
    }
    /**
     * Posted so that it runs after pending layout, when the last item's view can exist.
     */
    public void scrollToLast(){
        recyclerView.post(new AdjustScrollRunnable());
    }
    public void scrollToTop(){
        recyclerView.post(new ScrollToLastRunnable());
    }
    class ScrollToLastRunnable implements Runnable{
        @Override
        public void run() {
            recyclerView.smoothScrollToPosition(translations.size()-1);
        }
    }
    /**
     * Does nothing if the last card has no view. If the last card is the last visible item, it
     * scrolls to the position after it, offset by the card's top; otherwise, by minus the card's
     * bottom.
     */
    class AdjustScrollRunnable implements Runnable{
        @Override
        public void run() {
            View lastItem = layoutManager
                    .findViewByPosition(translations.size()-1);
            if (lastItem==null) return;
            if (layoutManager.findLastVisibleItemPosition()==translations.size()-1)
                layoutManager.scrollToPositionWithOffset(translations.size(),lastItem.getTop());
            else layoutManager.scrollToPositionWithOffset(translations.size(),-1*lastItem.getBottom());
        }
    }
    /**
     * Starting values for the shared counters: none added, ten visible.
     */
    void resetCounters() {
        AppUtils.addedCount = 0;
        AppUtils.visibleCount = 10;
    }
    @Override
    public void onResult(final TranslationItem res) {
        // a row read on the scroll listener's thread is added on the UI thread, where the adapter
        // reads the list
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    onResult(res);
                }
            });
            return;
        }
        // the database passes every stored row on each load, so a row already listed is skipped
        for (TranslationItem item : translations)
            if (item.getTimeStamp().equals(res.getTimeStamp())) return;
        if (translations.size()!=0)
            translations.add(translations.size(),res);
        else translations.add(res);
        // Counts only rows actually listed, since a repeated timestamp returns earlier.
        AppUtils.addedCount++;
    }
    @Override
    public void onResultAt(TranslationItem res,int index) {
        translations.add(index,res);
        adapter.updateCount(translations.size());
        AppUtils.addedCount++;
        scrollToLast();
        if (adapter.actionModeCallback!=null
                &&adapter.actionModeCallback.isSelectionActive())
            adapter.actionModeCallback.exitSelectionMode();
    }
    /**
     * A finished item replaces the listed card of the same phrase and language pair and is added
     * at the end; with History off, the list and counters are reset before it is added.
     */
    @Override
    public void onComplete(TranslationItem item) {
        if (!historyEnabled) {
            translations.clear();
            resetCounters();
        }
        // A match needs the same original text and both languages. Only the first match is
        // removed, and break leaves the loop right after remove, so iteration does not continue
        // over the changed list.
        for (TranslationItem listed : translations)
            if (listed.getOriginal().equals(item.getOriginal()) && listed.getLangFrom().equals(item.getLangFrom())
                    && listed.getLangTo().equals(item.getLangTo())) {
                translations.remove(listed);
                break;
            }
        // An index equal to the size appends, so with 3 cards the item goes to position 3.
        onResultAt(item,translations.size());
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        scrollPosition = 0;
        // Each new fragment replaces the static loader; resetCounters sets visibleCount before the
        // first load reads it.
        translationLoader = new TranslationCallbacks();
        historyDb = new TranslationDbHelper(getActivity());
        synonymRenderer = new TranslitViewBuilder(getActivity());
        historyEnabled = AppUtils.getSettingFlag(getActivity(), "History");
        prevHistoryEnabled = historyEnabled;
        // Starts as the premium state, so onSpeakChanged only reloads when premium turns on after
        // creation.
        autoSpeak = AppUtils.isPremium(getActivity());
        resetCounters();
    }
    boolean autoSpeak;
    /**
     * Reloads history only on a change from false to true. A change to false updates nothing, so
     * autoSpeak stays true and a later true causes no reload.
     */
    void onSpeakChanged(boolean state) {
        speakEnabled = state;
        if (speakEnabled!=autoSpeak) {
            if (speakEnabled) {
                reloadHistory();
                autoSpeak = speakEnabled;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here because the container it looks up belongs to the activity's view.
        addLayoutListener();
        recyclerView.scrollToPosition(translations.size()-1);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to this screen, so changes made in settings take effect: first a
        // pending clear, then the History flag.
        clearHistoryIfRequested();
        historyEnabled = AppUtils.getSettingFlag(getActivity(), "History");
        if (historyEnabled!=prevHistoryEnabled) {
            // Turning History on reloads from the database; turning it off empties both the list
            // and the adapter.
            if (historyEnabled) reloadHistory();
            else {
                translations.clear();
                adapter.clearItems();
            }
            prevHistoryEnabled = historyEnabled;
        }
        onSpeakChanged(AppUtils.isPremium(getActivity()));
        renderSynonyms();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard on any touch and returns false, so the RecyclerView still handles
     * scrolling and taps.
     */
    class TouchHideKeyboardListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText())
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        }
    }
}
