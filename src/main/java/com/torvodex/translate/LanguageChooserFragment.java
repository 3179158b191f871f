/*
 * Shows a list of languages and stores the tapped one as the source or target language, for either
 * the main translator (LangSettings) or the phrasebook (PhrasebookSettings), as chosen by the two
 * boolean arguments from newInstance. A tap on a header row is ignored. A tap on a language that
 * equals the other side's current language is refused with a toast. Otherwise the choice is
 * written to preferences and recorded in the database as a current language, and the hosting
 * activity finishes with RESULT_OK carrying the TranslateFrom flag. The list shown is the public
 * items list, which starts empty.
 */
package com.torvodex.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.torvodex.translate.adapter.LanguageChooserAdapter;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.Suggestion;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

public class LanguageChooserFragment extends ListFragment
{
    LanguageChooserAdapter adapter;
    /**
     * Passed to the adapter and indexed by click position, so it has to match what the adapter
     * shows, row for row.
     */
    public ArrayList<Suggestion> items;
    TranslationDbHelper database;
    boolean phrasebookMode,translateFrom;
    /**
     * Argument keys; the TranslateFrom text is also used as the key of the result extra.
     */
    public static String argTranslateFrom = "TranslateFrom", argPhrasebook = "Phrasebook";

    public LanguageChooserFragment()
    {
        items = new ArrayList<>();
        phrasebookMode = false;
        translateFrom = false;
    }

    /**
     * This is the only route that sets arguments. onCreateView reads them through getArguments(),
     * which is null for a fragment made with the bare constructor.
     */
    public static LanguageChooserFragment newInstance(boolean translateFrom, boolean phrasebookMode)
    {
        LanguageChooserFragment fragment = new LanguageChooserFragment();
        Bundle args = new Bundle();
        args.putBoolean(argTranslateFrom, translateFrom);
        args.putBoolean(argPhrasebook, phrasebookMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_language_chooser, null);
        this.translateFrom = getArguments().getBoolean(argTranslateFrom);
        this.phrasebookMode = getArguments().getBoolean(argPhrasebook);
        this.database = new TranslationDbHelper(getActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the view made in onCreateView, and that view exists by the time
        // onActivityCreated runs.
        setupAdapter();
    }

    void setupAdapter()
    {
        this.adapter = new LanguageChooserAdapter(getActivity(), this.items, this);
        getListView().setAdapter(this.adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Suggestion suggestion = this.items.get(position);
        if (!suggestion.isHeader())
        {
            // False means the chosen language equals the language on the other side.
            if (applyLanguageChoice(suggestion))
            {
                Intent intent = new Intent();
                intent.putExtra("TranslateFrom", this.translateFrom);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            else
            {
                Toast.makeText(getActivity(), R.string.same_languages_mes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When translateFrom is true, the tapped language becomes langFrom and is checked against the
     * stored langTo; when false, it becomes langTo and is checked against langFrom. For example,
     * if LangSettings holds langTo "de", picking "de" as the source returns false and nothing is
     * written. Every path that reaches the final write returns true.
     */
    boolean applyLanguageChoice(Suggestion suggestion)
    {
        boolean isChoiceApplied = false;
        String laguageCode = suggestion.getCode();
        String preferenceFilename, langCodePreferenceName;
        if (this.translateFrom)
        {
            if (this.phrasebookMode)
            {
                preferenceFilename = "PhrasebookSettings";
                langCodePreferenceName = "langTo";
            }
            else
            {
                preferenceFilename = "LangSettings";
                langCodePreferenceName = "langTo";
            }
            // A language equal to the other side's is rejected before any preference changes.
            if (laguageCode.equals(AppUtils.getPreference(getActivity(), preferenceFilename, langCodePreferenceName)))
            {
                return false;
            }
            if (this.phrasebookMode)
            {
                preferenceFilename = "PhrasebookSettings";
                langCodePreferenceName = "langFrom";
                isChoiceApplied = true;
            }
            else
            {
                // Only the main translator's source choice also stores the language's secondary
                // code under SttTag, which is why this branch returns early instead of using the
                // shared write below.
                AppUtils.putPreference(getActivity(), "LangSettings", "langFrom", laguageCode);
                this.database.addCurrentLang(laguageCode);
                AppUtils.putPreference(getActivity(), "LangSettings", "SttTag", suggestion.getSecondaryCode());
                return true;
            }
        }
        else
        {
            if (this.phrasebookMode)
            {
                preferenceFilename = "PhrasebookSettings";
                langCodePreferenceName = "langFrom";
            }
            else
            {
                preferenceFilename = "LangSettings";
                langCodePreferenceName = "langFrom";
            }
            if (laguageCode.equals(AppUtils.getPreference(getActivity(), preferenceFilename, langCodePreferenceName)))
            {
                return false;
            }
            if (this.phrasebookMode)
            {
                preferenceFilename = "PhrasebookSettings";
                langCodePreferenceName = "langTo";
            }
            else
            {
                preferenceFilename = "LangSettings";
                langCodePreferenceName = "langTo";
            }
            isChoiceApplied = true;
        }
        // Shared write for the phrasebook source choice and for both target choices, using the
        // file and key picked just above.
        AppUtils.putPreference(getActivity(), preferenceFilename, langCodePreferenceName, laguageCode);
        this.database.addCurrentLang(laguageCode);
        return isChoiceApplied;
    }

}
