/*
 * Feeds a RecyclerView with a list of translations. The last item is drawn as an expanded card
 * with languages, speak buttons, transliteration, synonyms and an optional correction suggestion,
 * and each earlier item is drawn as a compact word pair. The item list is the one the creating
 * fragment passed in. Each time the RecyclerView asks for the count, getItemCount also switches
 * the fragment's empty view, scroll button and screen background. Binding the open card goes
 * through a fresh TranslationView helper, picks divider visibility from the ShowCorrection and
 * ShowTranslit settings, and may write a correction into the item and into fragment.historyDb.
 * Selection runs through a SelectionTracker that calls back into this adapter, while extraHeight,
 * fixedHeight and fitToLayout together control the open card's height.
 */
package com.torvodex.translate.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torvodex.translate.AppUtils;
import com.torvodex.translate.DetailedTranslationActivity;
import com.torvodex.translate.ItemTouchCallback;
import com.torvodex.translate.SelectionListener;
import com.torvodex.translate.SelectionModeCallback;
import com.torvodex.translate.SelectionTracker;
import com.torvodex.translate.TranslationsListFragment;
import com.torvodex.translate.TranslationView;
import com.torvodex.translate.OpenTranslationViewHolder;
import com.torvodex.translate.WordPairViewHolder;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.util.ArrayList;

/**
 * Implements both callback interfaces so that the SelectionTracker built in the constructor can
 * report back to this adapter; swiping is turned off through isItemSwipeable.
 */
public class TranslationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchCallback, SelectionListener {

    /**
     * Static, so it is one list for every instance of this class: each constructor call replaces
     * it for all of them, and getTranslations and clearItems act on the very list the fragment
     * passed in.
     */
    static ArrayList<TranslationItem> translations;

    Activity activity;
    /**
     * Built from the fragment's context and used for the transliteration blocks inflated during
     * binding; onCreateViewHolder uses its own inflater taken from the parent's context.
     */
    private LayoutInflater inflater;

    public TranslationsListFragment fragment;
    public ProgressBar progressBar;

    /**
     * Created in the constructor with this adapter registered on it twice; every bound holder is
     * also registered with it by position.
     */
    SelectionTracker selectionHelper;
    public SelectionModeCallback actionModeCallback;

    /**
     * Taken from the fragment at construction time, so the fragment must have created it before
     * building the adapter; getItemCount shows or hides it.
     */
    View emptyView;
    /** The fragment's context, set on construction. */
    Context context;

    /**
     * Height of the open card's translation layout, recorded by the last fitToLayout pass that ran
     * with a positive extraHeight.
     */
    int measuredHeight;
    /**
     * Target height in pixels for the open card, already reduced by panelSize in setExtraHeight;
     * it stays 0 until setExtraHeight is called, and at 0 fitToLayout never stretches anything.
     */
    int extraHeight;
    /**
     * The lang_panel_size dimension cut to whole pixels; setExtraHeight subtracts it, and the
     * empty view uses it as its bottom margin.
     */
    int panelSize;

    /**
     * True until the first fitToLayout layout pass runs, which scrolls the fragment to the top
     * once and then clears it.
     */
    boolean awaitingLayout;
    /**
     * While true, each bind of the open card calls fitToLayout; a pass with extraHeight above 0
     * sets it false, and later binds skip fitToLayout.
     */
    boolean fixedHeight;
    boolean ready;

    /**
     * These are constant variables, which lets them serve as case labels in onCreateViewHolder and
     * onBindViewHolder; getItemViewType returns only typeOpen or typeHidden.
     */
    final int typeUnknown = 2;
    final int typeHidden = 1;
    final int typeOpen = 0;

    /**
     * Reads resources through fragment.getContext(), so the fragment must be attached when this
     * runs; its progressBar and emptyView are captured as they are at this moment.
     */
    public TranslationsAdapter(Activity activity, TranslationsListFragment fragment,
                               ArrayList<TranslationItem> translations) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.translations = translations;
        this.progressBar = fragment.progressBar;
        this.extraHeight = 0;
        this.measuredHeight = 0;
        this.awaitingLayout = true;
        this.fixedHeight = true;
        this.panelSize = (int) context.getResources().getDimension(R.dimen.lang_panel_size);
        this.ready = true;
        this.emptyView = fragment.emptyView;
        // This adapter is registered for both kinds of tracker callback, so tracker events reach
        // the overridden listener methods below.
        selectionHelper = new SelectionTracker();
        selectionHelper.addSelectionObserver(this);
        selectionHelper.addViewHolderObserver(this);

    }

    /**
     * Besides returning the size, this toggles the empty state on every call. With items, the
     * empty view is hidden, the scroll button shown and the mainTr background set; with none, the
     * reverse happens and the empty view's layout params are rebuilt.
     */
    @Override
    public int getItemCount() {
        if (translations.size() > 0) {
            emptyView.setVisibility(View.GONE);
            fragment.getScrollFab().setVisibility(View.VISIBLE);
            activity.findViewById(R.id.mainTr)
                    .setBackgroundColor(Color.parseColor("#fafafa"));
        }
        else {
            activity.findViewById(R.id.mainTr
            ).setBackgroundColor(Color.WHITE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty view fills the CoordinatorLayout, with empty_view_margin on the left and
            // right and a bottom margin equal to panelSize.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int emptyMargin = (int) context.getResources().getDimension(
                    R.dimen.empty_view_margin);
            params.setMargins(emptyMargin, 0, emptyMargin, panelSize);
            emptyView.setLayoutParams(params);
            fragment.getScrollFab().setVisibility(View.GONE);
        }
        return translations.size();
    }

    /**
     * Only the last position gets the open card. For example, with 3 items, position 2 is typeOpen
     * and positions 0 and 1 are typeHidden.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == translations.size() - 1)
            return typeOpen;
        else
            return typeHidden;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Item layouts are inflated with attachToRoot false, because RecyclerView attaches item
        // views itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder = null;

        switch(viewType) {
            case typeOpen:
                // The open card's holder also receives the adapter's context; the compact holder
                // gets only its view.
                viewHolder = new OpenTranslationViewHolder(
                        inflater.inflate(R.layout.item_translation_open, parent, false), context);
                break;
            case typeHidden:
                viewHolder = new WordPairViewHolder(
                        inflater.inflate(R.layout.item_translation_hidden, parent, false));
                break;
        }

        // The holder returned by attachSelection is the one RecyclerView keeps and later hands to
        // onBindViewHolder.
        return selectionHelper.attachSelection(viewHolder);
    }

    /**
     * Tapping a compact row opens DetailedTranslationActivity with that item under the extra key
     * DetailTranslation. A tap on the last row, the open card, does nothing here. The check uses
     * the layout position, the row as currently laid out.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {

        if (viewHolder.getLayoutPosition() != (translations.size() - 1)) {
            Intent i = new Intent(context, DetailedTranslationActivity.class);
            i.putExtra("DetailTranslation", translations.get(viewHolder.getLayoutPosition()));
            context.startActivity(i);
        }

    }

    /**
     * Creates a new TranslationView helper on every bind, giving it the shared list and this
     * adapter. For the open card, correction handling comes first, then the common binding of
     * texts, languages, speak buttons, transliteration, dividers and synonyms, then height,
     * selection state and a scroll to the top. Compact rows get only their two texts, their
     * activated state and a white background.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        TranslationView t = new TranslationView(context, activity, translations, this);

        switch (holder.getItemViewType()) {
            case typeOpen:

                final OpenTranslationViewHolder translationHolder = (OpenTranslationViewHolder)holder;

                // Hidden first because holders are recycled. It becomes visible again only when
                // ShowCorrection is on, a suggestion exists and the suggestion's translation
                // differs from the current one.
                translationHolder.getAutoCorrectLayout().setVisibility(View.GONE);

                holder.itemView.findViewById(R.id.rlFrom).setBackgroundColor(Color.WHITE);
                holder.itemView.findViewById(R.id.rlTo).setBackgroundColor(Color.WHITE);

                // With ShowCorrection on, the suggestion is offered and applied on tap. With it
                // off, a pending suggestion is applied during the bind by the else-if branch
                // below, without asking.
                if (AppUtils.getSettingFlag(context, "ShowCorrection")) {

                    if (translations.get(position).getAutocorrectItem() == null)
                        translationHolder.getAutoCorrectLayout().setVisibility(View.GONE);
                    else {
                        translationHolder.getAutoCorrectLayout().setVisibility(View.VISIBLE);
                        translationHolder.getAutoCorrectView().setText(
                            translations.get(position).getAutocorrectItem().getTranslation());

                        if (translations.get(position).getTranslation().equals(translations.get(position).getAutocorrectItem().getTranslation()))
                            translationHolder.getAutoCorrectLayout().setVisibility(View.GONE);

                        // Tapping the suggestion replaces the entry with its corrected version
                        translationHolder.getAutoCorrectLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The old record is deleted before the in-memory item is
                                // overwritten, because deleteTranslation is passed the item while
                                // it still holds the uncorrected values. Near the end,
                                // addTranslation stores the corrected values with a fresh
                                // timestamp while History is on.
                                fragment.historyDb.deleteTranslation(translations.get(position));

                                // position is the index captured when this holder was bound, so
                                // the click acts on whatever item sits at that index when the
                                // click happens.
                                TranslationItem corrected = translations.get(position).getAutocorrectItem();

                                translationHolder.getAutoCorrectLayout().setVisibility(View.GONE);
                                // Only the four text fields are copied from the suggestion; the
                                // languages, speak flags and timestamp stay those of the existing
                                // item.
                                translations.get(position).setOriginal(corrected.getOriginal());
                                translations.get(position).setTranslation(corrected.getTranslation());
                                translations.get(position).setSynonyms(corrected.getSynonyms());
                                translations.get(position).setTranslit(corrected.getTranslit());

                                // The card is rebuilt in place from the updated item rather than
                                // through the adapter's notify methods.
                                t.bindTranslation(translationHolder.getOriginalView(), translationHolder.getTranslationView(), position);
                                t.setUpperCaseTexts(translationHolder.getLangFromView(),
                                    AppUtils.getLanguagePair(context, translations.get(position).getLangFrom())[1],
                                    translationHolder.getLangToView(), AppUtils.getLanguagePair(context,
                                        translations.get(position).getLangTo())[1]);

                                if (translations.get(position).isLangFromSpeakSupported())
                                    t.bindSpeakWithProgress(translationHolder.getSpeakFromButton(),
                                        translationHolder.getOriginalView().getText().toString(),
                                        translations.get(position).getLangFrom());
                                else if (AppUtils.isSttSupported(context, translations.get(position).getLangFrom()))
                                    t.bindSpeak(translationHolder.getSpeakFromButton(),
                                        translationHolder.getOriginalView().getText().toString(),
                                        translations.get(position).getLangFrom());
                                else
                                    translationHolder.getSpeakFromButton().setVisibility(View.INVISIBLE);

                                if (translations.get(position).isLangToSpeakSupported())
                                    t.bindSpeakWithProgress(translationHolder.getSpeakToButton(),
                                        translationHolder.getTranslationView().getText().toString(),
                                        translations.get(position).getLangTo());
                                else if (AppUtils.isSttSupported(context, translations.get(position).getLangTo()))
                                    t.bindSpeak(translationHolder.getSpeakToButton(),
                                        translationHolder.getTranslationView().getText().toString(),
                                        translations.get(position).getLangTo());
                                else
                                    translationHolder.getSpeakToButton().setVisibility(View.INVISIBLE);

                                LinearLayout paramsContainer = t.createParamsContainer();

                                String translit = corrected.getTranslit();

                                // The transliteration block is added only when the corrected item
                                // has a transliteration and ShowTranslit is on. Otherwise
                                // dividerNone is made visible when ShowTranslit is off, and the
                                // card height is set to extraHeight.
                                if (!translit.isEmpty() && AppUtils.getSettingFlag(context, "ShowTranslit")) {
                                    LinearLayout translitBlock = (LinearLayout) inflater.inflate(R.layout.item_translation_translit, null);
                                    TranslationView.setTranslit(translitBlock, translit);
                                    paramsContainer.addView(translitBlock);
                                }
                                else {
                                    if (!AppUtils.getSettingFlag(context, "ShowTranslit"))
                                        translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                                    setViewHeight(
                                            translationHolder.itemView, extraHeight);
                                }

                                String synonyms = corrected.getSynonyms();

                                if (synonyms.isEmpty())
                                    setViewHeight(translationHolder.itemView, extraHeight);
                                else {

                                    if (!AppUtils.getSettingFlag(context, "ShowCorrection") &&
                                            translations.get(position).getAutocorrectItem() == null) {
                                        translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                                    }

                                    t.renderTranslationBlock(synonyms, paramsContainer, position);
                                }

                                // Drops the params container left by the earlier bind before
                                // adding the new one, so repeated binds do not stack containers.
                                removeSynonymParams(translationHolder.getTranslationLayout());

                                translationHolder.getTranslationLayout().addView(paramsContainer);
                                setViewHeight(translationHolder.itemView, extraHeight);

                                fragment.scrollToTop();

                                if (AppUtils.getSettingFlag(context, "History"))
                                    translations.get(position).setTimeStamp(fragment.historyDb.addTranslation(translations.get(position).getTranslation(),
                                    translations.get(position).getOriginal(),
                                    translations.get(position).getTranslit(),
                                    translations.get(position).getSynonyms(),
                                    translations.get(position).getLangFrom(),
                                    translations.get(position).getLangTo(),
                                    translations.get(position).isLangFromSpeakSupported(),
                                    translations.get(position).isLangToSpeakSupported(),
                                    System.currentTimeMillis()));


                                // After the contents are rebuilt, the selection look is reapplied
                                // and the holder registered with the tracker again, as at the end
                                // of a normal bind.
                                translationHolder.itemView.findViewById(R.id.llTranslation)
                                        .setActivated(TranslationsAdapter.this.selectionHelper
                                                .isPositionSelected(position));

                                TranslationsAdapter.this.selectionHelper
                                        .bindViewHolder(translationHolder, position);

                            }
                        });

                    }
                }
                else if (translations.get(position).getAutocorrectItem() != null) {

                    // Runs only when ShowCorrection is off and a suggestion exists: the correction
                    // is written into the item on bind, with no tap needed.
                    TranslationItem corrected = translations.get(position).getAutocorrectItem();

                    // The stored record is replaced as well, under the same timestamp, so history
                    // keeps the values shown here.
                    boolean stored = AppUtils.getSettingFlag(context, "History");
                    if (stored)
                        fragment.historyDb.deleteTranslation(translations.get(position));
                    translationHolder.getAutoCorrectLayout().setVisibility(View.GONE);
                    translations.get(position).setOriginal(corrected.getOriginal());
                    translations.get(position).setTranslation(corrected.getTranslation());
                    translations.get(position).setSynonyms(corrected.getSynonyms());
                    translations.get(position).setTranslit(corrected.getTranslit());
                    if (stored)
                        fragment.historyDb.addTranslation(translations.get(position).getTranslation(),
                            translations.get(position).getOriginal(),
                            translations.get(position).getTranslit(),
                            translations.get(position).getSynonyms(),
                            translations.get(position).getLangFrom(),
                            translations.get(position).getLangTo(),
                            translations.get(position).isLangFromSpeakSupported(),
                            translations.get(position).isLangToSpeakSupported(),
                            translations.get(position).getTimeStamp());

                    // Texts and extras are bound here, and the common code after this branch binds
                    // them again from the same updated item.
                    t.bindTranslation(translationHolder.getOriginalView(), translationHolder.getTranslationView(), position);
                    t.setUpperCaseTexts(translationHolder.getLangFromView(),
                            AppUtils.getLanguagePair(context, translations.get(position).getLangFrom())[1],
                            translationHolder.getLangToView(), AppUtils.getLanguagePair(context,
                            translations.get(position).getLangTo())[1]);

                    if (translations.get(position).isLangFromSpeakSupported())
                        t.bindSpeakWithProgress(translationHolder.getSpeakFromButton(),
                                translationHolder.getOriginalView().getText().toString(),
                                translations.get(position).getLangFrom());
                    else if (AppUtils.isSttSupported(context, translations.get(position).getLangFrom()))
                        t.bindSpeak(translationHolder.getSpeakFromButton(),
                                translationHolder.getOriginalView().getText().toString(),
                                translations.get(position).getLangFrom());
                    else
                        translationHolder.getSpeakFromButton().setVisibility(View.INVISIBLE);

                    if (translations.get(position).isLangToSpeakSupported())
                        t.bindSpeakWithProgress(translationHolder.getSpeakToButton(),
                                translationHolder.getTranslationView().getText().toString(),
                                translations.get(position).getLangTo());
                    else if (AppUtils.isSttSupported(context, translations.get(position).getLangTo()))
                        t.bindSpeak(translationHolder.getSpeakToButton(),
                                translationHolder.getTranslationView().getText().toString(),
                                translations.get(position).getLangTo());
                    else
                        translationHolder.getSpeakToButton().setVisibility(View.INVISIBLE);

                    LinearLayout paramsContainer = t.createParamsContainer();

                    String translit = corrected.getTranslit();

                    if (!translit.isEmpty() && AppUtils.getSettingFlag(context, "ShowTranslit")) {
                        LinearLayout translitBlock = (LinearLayout) inflater.inflate(R.layout.item_translation_translit, null);
                        TranslationView.setTranslit(translitBlock, translit);
                        paramsContainer.addView(translitBlock);
                    }
                    else {
                    if (!AppUtils.getSettingFlag(context, "ShowTranslit"))
                        translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                        setViewHeight(
                                translationHolder.itemView, extraHeight);
                    }

                    String synonyms = corrected.getSynonyms();

                    if (synonyms.isEmpty())
                        setViewHeight(translationHolder.itemView, extraHeight);
                    else {

                        // This condition is always false here, because this branch is only reached
                        // when getAutocorrectItem() is not null.
                        if (!AppUtils.getSettingFlag(context, "ShowCorrection") &&
                                translations.get(position).getAutocorrectItem() == null) {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                        }

                        t.renderTranslationBlock(synonyms, paramsContainer, position);
                    }

                    // Same cleanup as in the click path, so only the new container stays in the
                    // translation layout.
                    removeSynonymParams(translationHolder.getTranslationLayout());

                    translationHolder.getTranslationLayout().addView(paramsContainer);



                    fragment.scrollToTop();

                    translationHolder.itemView.findViewById(R.id.llTranslation)
                            .setActivated(TranslationsAdapter.this.selectionHelper
                                    .isPositionSelected(position));

                    TranslationsAdapter.this.selectionHelper
                            .bindViewHolder(translationHolder, position);
                }

                // Common path for every open-card bind. When a correction was applied above, these
                // reads already see the corrected values.
                t.bindTranslation(translationHolder.getOriginalView(), translationHolder.getTranslationView(), position);
                t.setUpperCaseTexts(translationHolder.getLangFromView(),
                    AppUtils.getLanguagePair(context, translations.get(position).getLangFrom())[1],
                    translationHolder.getLangToView(), AppUtils.getLanguagePair(context,
                    translations.get(position).getLangTo())[1]);

                // A language with speak support gets bindSpeakWithProgress, one accepted by
                // AppUtils.isSttSupported gets bindSpeak, and any other hides the button as
                // INVISIBLE, which keeps its space in the layout.
                if (translations.get(position).isLangFromSpeakSupported())
                    t.bindSpeakWithProgress(translationHolder.getSpeakFromButton(),
                        translationHolder.getOriginalView().getText().toString(),
                        translations.get(position).getLangFrom());
                else if (AppUtils.isSttSupported(context, translations.get(position).getLangFrom()))
                    t.bindSpeak(translationHolder.getSpeakFromButton(),
                        translationHolder.getOriginalView().getText().toString(),
                        translations.get(position).getLangFrom());
                else
                    translationHolder.getSpeakFromButton().setVisibility(View.INVISIBLE);

                if (translations.get(position).isLangToSpeakSupported())
                    t.bindSpeakWithProgress(translationHolder.getSpeakToButton(),
                        translationHolder.getTranslationView().getText().toString(),
                        translations.get(position).getLangTo());
                else if (AppUtils.isSttSupported(context, translations.get(position).getLangTo()))
                    t.bindSpeak(translationHolder.getSpeakToButton(),
                        translationHolder.getTranslationView().getText().toString(),
                        translations.get(position).getLangTo());
                else
                    translationHolder.getSpeakToButton().setVisibility(View.INVISIBLE);

                // A fresh container on each bind; removeSynonymParams below takes out the previous
                // one before this one is added.
                LinearLayout paramsContainer = t.createParamsContainer();

                // Read from the item itself here, unlike the correction branches, which read from
                // the suggestion.
                String translit = translations.get(position).getTranslit();

                if (!translit.isEmpty() && AppUtils.getSettingFlag(context, "ShowTranslit")) {
                    LinearLayout translitBlock = (LinearLayout) inflater.inflate(R.layout.item_translation_translit, null);
                    TranslationView.setTranslit(translitBlock, translit);
                    paramsContainer.addView(translitBlock);
                }
                else
                    setViewHeight(
                        translationHolder.itemView, extraHeight);

                String synonyms = translations.get(position).getSynonyms();

                // No synonyms and ShowCorrection off: dividerNone is shown when a transliteration
                // exists or when ShowTranslit is on; with neither, it keeps whatever visibility it
                // had.
                if (synonyms.isEmpty()) {
                    if (!AppUtils.getSettingFlag(context, "ShowCorrection")) {
                        if (!translit.isEmpty())
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                        if (translit.isEmpty() && AppUtils.getSettingFlag(context, "ShowTranslit"))
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                    }
                    else if (!translit.isEmpty() || translations.get(position).getAutocorrectItem() == null) {
                        if (!translit.isEmpty() || translations.get(position).getAutocorrectItem() != null) {
                            if (!translit.isEmpty() && translations.get(position).getAutocorrectItem() != null) {
                                translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                                translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.VISIBLE);
                            }
                            else if (translit.isEmpty() || translations.get(position).getAutocorrectItem() != null) {
                                translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                                translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.VISIBLE);
                            }
                            else {
                                translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                                translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.GONE);
                            }
                        }
                        else {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                            translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.GONE);
                        }
                    }
                    else {
                        translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                        translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.VISIBLE);
                    }

                    setViewHeight(
                            translationHolder.itemView, extraHeight);
                }
                else {

                    // Synonyms present and ShowCorrection off: dividerNone ends up visible only
                    // when a transliteration exists and ShowTranslit is on; in every other case it
                    // is hidden.
                    if (!AppUtils.getSettingFlag(context, "ShowCorrection")) {
                        if (translit.isEmpty())
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                        if (!translit.isEmpty())
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);

                        if (!translit.isEmpty() && !AppUtils.getSettingFlag(context, "ShowTranslit"))
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                    }
                    else if (AppUtils.getSettingFlag(context, "ShowTranslit")) {
                        // ShowCorrection and ShowTranslit both on. Suggestion without
                        // transliteration shows only dividerNone. Transliteration without
                        // suggestion shows dividerNone and leaves dividerAutocorrBott as it was.
                        // Both present shows both dividers. Neither hides both.
                        if (translit.isEmpty() && translations.get(position).getAutocorrectItem() != null) {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                            translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.GONE);
                        }
                        else if (!translit.isEmpty() && translations.get(position).getAutocorrectItem() == null)
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                        else if (!translit.isEmpty() && translations.get(position).getAutocorrectItem() != null) {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                            translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.VISIBLE);
                        }
                        else {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                            translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.GONE);
                        }
                    }
                    else {
                        // ShowTranslit off: dividerNone is hidden, unless a suggestion exists, in
                        // which case it is shown and dividerAutocorrBott is hidden.
                        translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.GONE);
                        if (translations.get(position).getAutocorrectItem() != null) {
                            translationHolder.itemView.findViewById(R.id.dividerNone).setVisibility(View.VISIBLE);
                            translationHolder.itemView.findViewById(R.id.dividerAutocorrBott).setVisibility(View.GONE);
                        }
                    }

                    // Fills the params container with the synonym block for this position.
                    t.renderTranslationBlock(synonyms, paramsContainer, position);
                }

                removeSynonymParams(translationHolder.getTranslationLayout());

                translationHolder.getTranslationLayout().addView(paramsContainer);

                // fitToLayout resets the card to WRAP_CONTENT, so while fixedHeight is true it
                // overrides the setViewHeight calls above. Once fixedHeight is false, those
                // heights stand.
                if (fixedHeight)
                    fitToLayout(
                        translationHolder.itemView, translationHolder.getTranslationLayout());

                // For the open card, the activated state goes on the inner llTranslation view;
                // compact rows set it on the whole row.
                translationHolder.itemView.findViewById(R.id.llTranslation)
                        .setActivated(TranslationsAdapter.this.selectionHelper
                                .isPositionSelected(position));

                // Runs on every open-card bind, apart from the one-time scroll inside fitToLayout.
                fragment.scrollToTop();

                break;

            case typeHidden:

                // Compact rows bind only the original and translated texts; no speak buttons,
                // transliteration or synonyms.
                WordPairViewHolder wordHolder = (WordPairViewHolder)holder;

                t.bindTranslation(
                        wordHolder.getOriginalText(), wordHolder.getTranslationText(), position);

                wordHolder.itemView.setActivated(TranslationsAdapter.this.selectionHelper
                        .isPositionSelected(position));

                holder.itemView.setBackgroundColor(Color.WHITE);

                break;

            // Any other view type returns here and skips the tracker registration below.
            default:
                return;
        }


        // Both row types are registered with the tracker under their adapter position, after their
        // content has been set.
        TranslationsAdapter.this.selectionHelper
                .bindViewHolder(holder, position);

    }

    @Override
    public void onItemSelectionChanged(RecyclerView.ViewHolder viewHolder, boolean selected) {

        // Sets the activated state on the row's root view for either row type.
        viewHolder.itemView.setActivated(selected);

    }

    /**
     * Writes the height into the view's current layout params and sets them back, which requests a
     * new layout. The view must already have layout params.
     */
    void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lParams = view.getLayoutParams();
        lParams.height = height;
        view.setLayoutParams(lParams);
    }

    /**
     * removeGlobalOnLayoutListener is the name of the same call before API 16. TargetApi stops
     * lint from flagging removeOnGlobalLayoutListener, which runs only on API 16 and above.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    // After the next layout pass, stretches the item to at least extraHeight
    void fitToLayout(final View view, final LinearLayout layout) {

        // Resetting to WRAP_CONTENT drops any height set earlier by setViewHeight, so the next
        // pass lays the card out at its natural height.
        ViewGroup.LayoutParams lParams = new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(lParams);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so its body runs once per fitToLayout call
                // rather than on every later layout.
                removeLayoutListener(view, this);

                // With extraHeight 780 and a measured translation layout of 500, the card is set
                // to 780; a measured 900 leaves it wrapping. Either way fixedHeight is cleared, so
                // later binds stop calling fitToLayout.
                if (extraHeight > 0) {

                    measuredHeight = layout.getHeight();

                    if (measuredHeight < extraHeight) {
                        setViewHeight(view,
                            extraHeight);
                    }

                    setFixedHeight(false);

                }

                if (awaitingLayout) {
                    fragment.scrollToTop();
                    setAwaitingLayout(false);
                }
            }
        });
    }

    /**
     * Checks only the last child of the given layout, and expects the layout to have at least one
     * child.
     */
    void removeSynonymParams(LinearLayout paramsContainer) {
        int index = paramsContainer.getChildCount() - 1;
        if (paramsContainer.getChildAt(index).getId() ==
                R.id.llSynonymParams)
            paramsContainer.removeViewAt(index);
    }

    /**
     * Only activation is handled: a new SelectionModeCallback is kept in actionModeCallback and
     * started as an action mode on the fragment's activity.
     */
    @Override
    public void onSelectionModeChanged(boolean selectionModeActivated) {

        if (selectionModeActivated) {
            actionModeCallback = new SelectionModeCallback(this, fragment);
            fragment.getActivity()
                    .startActionMode(actionModeCallback);
        }

    }

    @Override
    public boolean isItemSwipeable(RecyclerView.ViewHolder viewHolder) {
        // Returns false for every holder, so no row can be swiped.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * Clears the shared list, which is the fragment's own list, then rebinds everything; the next
     * getItemCount call then shows the empty view.
     */
    public void clearItems() {
        translations.clear();
        notifyDataSetChanged();
    }

    /**
     * Called once the list holds count items, of which visible are meant to be on screen; the
     * whole list is rebound, since the open card moves to the new last position.
     */
    public void refreshRange(int count, int visible) {
        notifyDataSetChanged();
    }

    /**
     * count is not used; every update is a full rebind, as in refreshRange.
     */
    public void updateCount(int count) {
        notifyDataSetChanged();
    }

    public void setAwaitingLayout(boolean awaitingLayout) {
        this.awaitingLayout = awaitingLayout;
    }

    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it show in the adapter
     * after a notify call.
     */
    public ArrayList<TranslationItem> getTranslations() {
        return translations;
    }

    /**
     * Stores the given height minus panelSize. For example, 900 with a panelSize of 120 gives 780.
     * A value not above panelSize gives 0 or less, and fitToLayout then never stretches the card.
     */
    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight - panelSize;
    }

    /**
     * Gives callers such as the action mode access to the same tracker that drives row selection
     * here.
     */
    public SelectionTracker getSelectionHelper() {
        return selectionHelper;
    }

}
