/*
 * Builds and wires the views that show a translation result. These are part-of-speech blocks,
 * synonym rows with radio buttons, and speaker buttons that stream spoken text from a remote
 * text-to-speech service. The first constructor serves the list and takes the adapter's progress
 * bar. The second wraps a single item with its own progress bar and leaves activity null.
 * renderTranslationBlock parses the encoded synonyms string into rows bound by bindSynonym and
 * bindSpeakWithProgress. Speaker clicks pass the tagged text and language to speak, which prepares
 * a MediaPlayer asynchronously and hands control to PlaybackListener. speechRate is static, so one
 * rate applies to every instance.
 */
package com.torvodex.translate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodex.translate.adapter.TranslationsAdapter;
import com.torvodex.translate.dialog.NoInternetDialog;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranslationView {


    /**
     * Playback speed sent with each speech request; setSpeechRate converts a percentage to this
     * fraction.
     */
    public static float speechRate = .5f;

    /**
     * Fragment tag used when showing NoInternetDialog.
     */
    public final String noInternetTag = "NoInternet";
    LayoutInflater inflater;
    /**
     * Items indexed by the position arguments of bindTranslation and renderTranslationBlock.
     */
    ArrayList<TranslationItem> translations = null;
    TranslationsAdapter resultsModel = null;
    Context context, appContext;
    Activity activity;
    ProgressBar progressBar;
    /**
     * Set only by clearResults and checkSynonymRadios and read by RadioListener, so one of those
     * must run before a synonym radio click that reaches the clearing branch.
     */
    LinearLayout rlResultsContainer;



    /**
     * One listener instance serves every button, because each reads its data from the clicked
     * view's tags or from the fields of this object.
     */
    View.OnClickListener rbListener = new RadioListener();
    View.OnClickListener ivSpeakWithProgressListener = new SpeakWithProgressListener();
    View.OnClickListener ivSpeakListener = new SpeakListener();
    public TranslationView(Context context,Activity activity, ArrayList<TranslationItem> translations, TranslationsAdapter adapter) {
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.translations = translations;
        this.resultsModel = adapter;
        // Speaker buttons in all rows share this single progress bar from the adapter.
        this.progressBar = adapter.progressBar;
    }

    public TranslationView(Context context, TranslationItem translationItem, ProgressBar progressBar) {
        this.appContext = context;
        inflater = LayoutInflater.from(appContext);
        translations = new ArrayList<>();
        translations.add(translationItem);
        resultsModel = null;
        this.progressBar = progressBar;

        // Both context fields refer to the same context in this constructor.
        this.context = appContext;
    }

    public static void setSpeechRate(int speechRateValue) {
        // Dividing by 100f keeps the fraction: 50 gives 0.5 and 75 gives 0.75.
        speechRate = speechRateValue/100f;
    }

    public static void setTranslit(LinearLayout single, String valueText) {
        TextView translit = (TextView) single.findViewById(R.id.tvTranslit);
        translit.setText(valueText);
    }

    /**
     * Prepares the remote stream in the background; PlaybackListener starts it, and the view is
     * clickable again once playback started or failed. The player is released when it ends.
     */
    private void speak(String textToSpeak, String languageCode, View v, float speed) {
        // The view stays unclickable until PlaybackListener's prepared or error callback, or the
        // catch block below, makes it clickable again.
        v.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        v.setClickable(false);
        StringBuilder result = new StringBuilder("");
        MediaPlayer mp = new MediaPlayer();
        try {
            // Every word, including the last, is URL-encoded and gets a trailing "%20": "good day"
            // becomes "good%20day%20", "&" becomes "%26".
            String[] words = textToSpeak.split(" ");
            for (String str : words) {
                result.append(URLEncoder.encode(str, "UTF-8") + "%20");
            }
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // total is the count of a plain space split, so consecutive spaces also count empty
            // words: "a  b" gives 3.
            mp.setDataSource("http://translate.google.com/translate_tts?ie=UTF-8&q=" + result + "&tl=" + languageCode + "&total=" +
                    textToSpeak.split(" ").length + "&idx=0&textlen=8&client=dict-chrome-ex&prev=input&ttsspeed=" + speed);
            PlaybackListener listener = new PlaybackListener(v);
            mp.setOnPreparedListener(listener);
            mp.setOnErrorListener(listener);
            mp.setOnCompletionListener(listener);
            // Returns at once; onPrepared or onError follows later, when preparation ends.
            mp.prepareAsync();
        } catch (Exception e) {
            // A failure while building the request or setting the data source releases the player,
            // restores the view and progress bar, and shows a toast.
            System.err.println(e);
            mp.release();
            v.setClickable(true);
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, context.getResources().getString(R.string.tts_problem), Toast.LENGTH_SHORT).show();
        }
    }

    public static float getSpeechRate() {
        return speechRate;
    }



    public LinearLayout createParamsContainer() {
        // Inflated without a parent, so the layout params of the XML root are not applied until
        // the view is added somewhere.
        return (LinearLayout) inflater.inflate(R.layout.translation_params_container, null);
    }

    public void bindSpeakWithProgress(ImageView ivTranslation, String text, String langCode) {

        ivTranslation.setVisibility(View.VISIBLE);
        // Language and text are passed as view tags so that the shared SpeakWithProgressListener
        // can read them on click.
        ivTranslation.setTag(R.id.SpeechLang,langCode);
        ivTranslation.setTag(R.id.SpeechText, text);
        ivTranslation.setOnClickListener(ivSpeakWithProgressListener);
    }

    public void clearResults(LinearLayout rlResultsContainer) {
        // Also remembers the container for RadioListener.
        this.rlResultsContainer = rlResultsContainer;
        this.rlResultsContainer.removeAllViews();
    }






    /**
     * In every block, children from index 2 on are handled as synonym rows, and each must be a
     * RelativeLayout with ivSpeak, radioButton and tvTransSyn. For each row the speaker icon is
     * hidden and the radio is shown and wired to RadioListener. The radio is checked only when the
     * row's text equals the item's extra info and that extra info differs from the main
     * translation. Example: extra info "house" with translation "home" checks the row showing
     * "house".
     */
    public void checkSynonymRadios(LinearLayout rlResultsContainer,TranslationItem translation) {
        this.rlResultsContainer = rlResultsContainer;

        for(int i=0;i<this.rlResultsContainer.getChildCount();i++){
            LinearLayout llToDisable = (LinearLayout) this.rlResultsContainer.getChildAt(i);

            for(int j=2;j<llToDisable.getChildCount();j++){
                RelativeLayout rlToDisable =  (RelativeLayout) llToDisable.getChildAt(j);

                //get the views to for the block
                ImageView iv = (ImageView) rlToDisable.findViewById(R.id.ivSpeak);
                if(iv.getVisibility()==View.VISIBLE)
                    iv.setVisibility(View.INVISIBLE);

                RadioButton rb = (RadioButton) rlToDisable.findViewById(R.id.radioButton);
                rb.setOnClickListener(rbListener);
                rb.setVisibility(View.VISIBLE);
                String synonym = ((TextView)rlToDisable.findViewById(R.id.tvTransSyn)).getText().toString();

                if(synonym.equals(translation.getExtraInfo()) && !translation.getTranslation().equals(translation.getExtraInfo()))
                    rb.setChecked(true);
                else
                    rb.setChecked(false);



            }
        }

        // With exactly one block, that block is processed a second time with the same rules,
        // giving the same result as the loop above.
        if(this.rlResultsContainer.getChildCount()==1){
            LinearLayout llToDisable = (LinearLayout) this.rlResultsContainer.getChildAt(0);

            for(int j=2;j<llToDisable.getChildCount();j++){
                RelativeLayout rlToDisable =  (RelativeLayout) llToDisable.getChildAt(j);

                //get the views to for the block
                ImageView iv = (ImageView) rlToDisable.findViewById(R.id.ivSpeak);
                if(iv.getVisibility()==View.VISIBLE)
                    iv.setVisibility(View.INVISIBLE);

                RadioButton rb = (RadioButton) rlToDisable.findViewById(R.id.radioButton);
                rb.setOnClickListener(rbListener);
                rb.setVisibility(View.VISIBLE);
                String synonym = ((TextView)rlToDisable.findViewById(R.id.tvTransSyn)).getText().toString();

                if(synonym.equals(translation.getExtraInfo()) && !translation.getTranslation().equals(translation.getExtraInfo()))
                    rb.setChecked(true);
                else
                    rb.setChecked(false);



            }
        }

    }


    void setPartOfSpeech(RelativeLayout partLayout, String partOfSpeech) {

        TextView textPart = (TextView) partLayout.findViewById(R.id.tvPartOfSpeech);
        // Shown in upper case whatever the casing of the input.
        textPart.setText(partOfSpeech.toUpperCase());
    }

    /*Style the text to show the synonym*/
    void bindSynonym(RelativeLayout synLayout, String translatedSyns, String textToSpeak,final List<String> synonyms) {
        // Alternatives in translatedSyns are separated by "#" and only the first is shown. The tag
        // receives textToSpeak, which renderTranslationBlock fills with the target language code.
        TextView textSyn = (TextView)synLayout.findViewById(R.id.tvTransSyn);
        ArrayList<String> translatedWords = new ArrayList<>();



        String[] wordsArr = translatedSyns.split("#");
        for (String str : wordsArr) {
            translatedWords.add(str);
        }



        textSyn.setText(translatedWords.get(0));//TODO index out of range
        textSyn.setTag(textToSpeak);



        // Up to three views receive the original-language synonyms, in order.
        List<Integer> synIds = new ArrayList<>();
        synIds.add(R.id.tvOrigSyn1);
        synIds.add(R.id.tvOrigSyn2);
        synIds.add(R.id.tvOrigSyn3);

        // Each shown word except the final one gets a trailing comma, and the loop stops after the
        // third view. Example: [a, b, c, d] shows "a,", "b,", "c" and drops d, while [a, b] shows
        // "a," and "b".
        int limitSynonyms = 0;//to limit the number of synonyms to 3

        for(int i =0;i<synonyms.size();i++) {

            TextView tvSynonym = (TextView) synLayout.findViewById(synIds.get(i));

            final String word = synonyms.get(i);
            tvSynonym.setText(word+",");
            tvSynonym.setVisibility(View.VISIBLE);
            // Tapping a synonym writes it into the activity's input field and clicks the translate
            // button; the toast appears when those views or the activity are missing.
            tvSynonym.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((EditText) activity.findViewById(R.id.etInput)).setText(word);
                        ((Button)activity.findViewById(R.id.btnTranslate)).performClick();
                    }catch (NullPointerException ex){
                        Toast.makeText(context,context.getResources().getString(R.string.translating_problem),Toast.LENGTH_SHORT).show();
                    }
                }
            });


            limitSynonyms++;


            if(i == synonyms.size()-1){
                tvSynonym.setText(word);
            }

            if(limitSynonyms>=3) {
                tvSynonym.setText(word);
                break;
            }
        }


    }

    public void bindTranslation(TextView tvOrig, TextView tvTranslation, int resultIdx){
        // Each TextView's tag holds its language code, taken from the item at resultIdx.
        tvOrig.setText(translations.get(resultIdx).getOriginal());
        tvOrig.setTag(translations.get(resultIdx).getLangFrom());
        tvTranslation.setText(translations.get(resultIdx).getTranslation());
        tvTranslation.setTag(translations.get(resultIdx).getLangTo());
    }

    public void setUpperCaseTexts(TextView tvOrig, String origText, TextView tvTranslation, String translation) {
        tvOrig.setText(origText.toUpperCase());
        tvTranslation.setText(translation.toUpperCase());
    }

    /**
     * Sections in synonyms are separated by ":::". A section containing ":" is a list of rows
     * separated by "::", and each row has the form "translated:original1, original2". Any other
     * section is a word type or a definition. Example: "noun:::house:home, dwelling" adds a
     * divider and, if getWordTypeName knows "noun", a heading, then one row showing "house" with
     * the originals "home," and "dwelling".
     */
    public void renderTranslationBlock(String synonyms, LinearLayout single, int position) {
        boolean hasDefinition = false;
        LinearLayout lin = createSynonymsContainer();
        String[] arr = synonyms.split(":::");


        for (int i = 0; i < arr.length; i++) {
            if (arr[i].contains(":")) {
                String[] synonymBlock = arr[i].split("::");


                for (String synonmAndOriginal : synonymBlock) {

                    String[] parts = synonmAndOriginal.split(":");//each synonymBlock has 2 parts

                    RelativeLayout synLayout = (RelativeLayout) inflater.inflate(R.layout.translation_synonym ,null);

                    bindSynonym(synLayout,parts[0],translations.get(position).getLangTo(),Arrays.asList(parts[1].split("\\s*,\\s*")));

                    //make speaker visible only if the target language or the source language supports it
                    if(translations.get(position).isLangToSpeakSupported() || AppUtils.isSttSupported(context,translations.get(position).getLangFrom()))
                        bindSpeakWithProgress((ImageView) synLayout.findViewById(R.id.ivSpeak), parts[0], translations.get(position).getLangTo());


                    lin.addView(synLayout);
                }

                //prepare for next part of speech
                single.addView(lin);

                // A fresh container begins after each synonym section, and resetting hasDefinition
                // gives the next block its own divider.
                lin = createSynonymsContainer();
                hasDefinition=false;


            } else {//text is a word type or definition

                // An empty name marks a definition section: it adds only the divider, when it
                // opens the block, and no heading.
                String partOfSpeech =  AppUtils.getWordTypeName(context,arr[i]);

                if(!hasDefinition)
                    lin.addView(createDivider());

                hasDefinition =true;


                if (!partOfSpeech.isEmpty()) {//means is not a definition
                    RelativeLayout partLayout = (RelativeLayout) inflater.inflate(R.layout.part_of_speech, null);
                    setPartOfSpeech(partLayout,partOfSpeech);
                    lin.addView(partLayout);

                }

            }
        }
    }

    LinearLayout createSynonymsContainer(){
        return (LinearLayout) inflater.inflate(R.layout.translation_synonyms_container, null);
    }



    //Binds the speak button for TT
    public void bindSpeak(final ImageView speakTranslationButton, String text, String langCode) {

        speakTranslationButton.setVisibility(View.VISIBLE);

        /*Set the tags to be retrieved when the speak button is pressed*/
        speakTranslationButton.setTag(R.id.SpeechLang,langCode);
        speakTranslationButton.setTag(R.id.SpeechText,text);
        // The speak listeners differ only in that SpeakWithProgressListener shows the progress bar
        // before the network check; speak shows it in both cases.
        speakTranslationButton.setOnClickListener(ivSpeakListener);
    }

    /*creates a dynamic divider for translation results*/
    public View createDivider() {
        View v = new View(context);
        // Full width and one pixel tall.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(Color.parseColor("#fff0f0f0"));
        return v;
    }

    void showNoInternetDialog() {

        NoInternetDialog fragment =  new NoInternetDialog();
        // Needs the activity, which only the list constructor sets.
        android.app.FragmentManager manager = activity.getFragmentManager();
        fragment.show(manager, noInternetTag);
    }

    /*Listens to radio button selections*/
    class RadioListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //radio buttons to act as one
            RadioButton me = (RadioButton) v;

            // The main translation radio is looked up from the clicked view's root. If it was
            // checked, it is unchecked and the other synonym radios are left as they are.
            // Otherwise every synonym radio in rlResultsContainer is cleared. In both cases the
            // clicked radio ends checked.
            RadioButton rbMain = (RadioButton) v.getRootView().findViewById(R.id.radioButtonMain);
            //check first if the main translation button wasn't selected
            if(rbMain.isChecked()){
                //uncheck the main
                rbMain.setChecked(false);
                //check the radio one that triggered the event
                me.setChecked(true);
            }else{
                for(int i=0;i<rlResultsContainer.getChildCount();i++){
                    LinearLayout rlToDisable = (LinearLayout) rlResultsContainer.getChildAt(i);
                    for(int j=2;j<rlToDisable.getChildCount();j++){
                        RelativeLayout rlSingle =  (RelativeLayout) rlToDisable.getChildAt(j);
                        RadioButton rb = (RadioButton) rlSingle.findViewById(R.id.radioButton);
                        rb.setChecked(false);                    }
                }

                // With a single block, that block is cleared a second time, as in
                // checkSynonymRadios.
                if(rlResultsContainer.getChildCount()==1){
                    LinearLayout rlToDisable = (LinearLayout) rlResultsContainer.getChildAt(0);
                    for(int j=2;j<rlToDisable.getChildCount();j++){
                        RelativeLayout rlSingle =  (RelativeLayout) rlToDisable.getChildAt(j);
                        RadioButton rb = (RadioButton) rlSingle.findViewById(R.id.radioButton);
                        rb.setChecked(false);                    }
                }

                me.setChecked(true);


            }

        }
    }

    /*Listens to TT button press*/
    class SpeakWithProgressListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shown before the network check and hidden again when there is no connection.
            progressBar.setVisibility(View.VISIBLE);
            String langCode =  v.getTag(R.id.SpeechLang).toString();
            String text =  v.getTag(R.id.SpeechText).toString();
            ArrayList<String> textToSpeakArr = new ArrayList<>();

            String[] wordsArr = text.split("#");//Split the word in case there are alternatives, we want to speak only one of them
            for (String str : wordsArr) {
                textToSpeakArr.add(str);
            }

            // Only the first "#" alternative is spoken, at the shared static rate.
            if(AppUtils.isNetworkAvailable(context))
                speak(textToSpeakArr.get(0),langCode, v, getSpeechRate());
            else{
                showNoInternetDialog();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*Listener for the synonym TT*/
    class SpeakListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String langCode =  v.getTag(R.id.SpeechLang).toString();
            String text =  v.getTag(R.id.SpeechText).toString();
            ArrayList<String> textToSpeakArr = new ArrayList<>();

            String[] wordsArr = text.split("#");//Split the word in case there are alternatives, we want to speak only one of them
            for (String str : wordsArr) {
                textToSpeakArr.add(str);
            }

            if(AppUtils.isNetworkAvailable(context))
                speak(textToSpeakArr.get(0),langCode, v, getSpeechRate());
            else{
                showNoInternetDialog();
                progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /** Starts a prepared player, and releases it when it ends; an error ends it after a toast. */
    class PlaybackListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
        /**
         * The speaker view that started playback; it is made clickable again when preparation
         * ends, whether it succeeded or failed.
         */
        final View v;

        PlaybackListener(View v) {
            this.v = v;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            v.setClickable(true);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            v.setClickable(true);
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, context.getResources().getString(R.string.tts_problem), Toast.LENGTH_SHORT).show();
            // Returning false makes MediaPlayer also call onCompletion, which releases the player.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Runs after a normal end or after an error, and the player is not reused afterwards.
            mp.release();
        }
    }
}
