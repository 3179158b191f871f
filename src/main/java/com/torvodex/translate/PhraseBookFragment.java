package com.torvodex.translate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvodex.translate.adapter.PhraseBookAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.WordListItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

/**
 * Фрагмент со списком разговорников
 */

public class PhraseBookFragment extends Fragment implements PhraseBookRequester.Listener, PhraseBookRequester.Marker {

    public View emptyView;
    public View emptyHintView;
    public TextView emptySearchView;
    public ArrayList<WordListItem> phrases = new ArrayList<>();
    public TranslationDbHelper database;
    PhraseBookAdapter adapter;
    PhraseBookRequester holder = new PhraseBookRequester();

    // загрузчик разговорников из базы данных в отдельном потоке
    public Runnable refreshTask = new PhrasesLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phrasebook, container, false);

        emptyView = rootView.findViewById(R.id.tvEmptyPhrasebook);
        emptyHintView = rootView.findViewById(R.id.tvEmptyPhrasebookHint);
        emptySearchView = (TextView) rootView.findViewById(R.id.tvEmptySearch);
        database = new TranslationDbHelper(getActivity().getApplicationContext());

        holder.setListener(this);
        holder.setCallback(this);

        adapter = new PhraseBookAdapter(getActivity(), phrases, this);
        ((PhraseBookActivity) getActivity()).setAdapter(adapter);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvPhrasebooks);
        recyclerView.setLayoutManager(new CustomLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        reload();

        return rootView;
    }

    @Override
    public void addPhrase(WordListItem item) {
        phrases.add(item);
    }

    void reload() {
        adapter.phrases.clear();
        adapter.visiblePhrases.clear();
        new Thread(refreshTask).start();
        adapter.notifyDataSetChanged();
    }

    class PhrasesLoader implements Runnable {
        @Override
        public void run() {
            database.feedPhrases(holder);
            getActivity().runOnUiThread(new UiUpdateRunnable());
        }

        class UiUpdateRunnable implements Runnable {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
