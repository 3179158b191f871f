/*
 * Runs a translation off the UI thread and decides how the result is stored and which item is
 * returned. params[0] is the text, params[1] and params[2] are the source and target language
 * codes, and an optional params[3] is a history id. A result with an empty original or an empty
 * translation becomes null. Without a history id, an autocorrect suggestion is translated too; if
 * that succeeds, it is returned instead of the first result, with the first result attached as its
 * autocorrect item. Which database method runs, and what the timestamp holds, depends on the
 * history id, the "History" setting and whether the phrase is already stored.
 */
package com.torvodex.translate;

import android.content.Context;
import android.os.AsyncTask;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;

public class TranslateAndStoreTask extends AsyncTask<String, Void, TranslationItem> {


    /**
     * Database helper created once per task from the given context.
     */
    TranslationDbHelper db;
    Context context;

    public TranslateAndStoreTask(Context context) {
        this.context = context;
        db = new TranslationDbHelper(context);
    }

    //Translates the phrase and returns the translation
    protected TranslationItem doTranslation(String... params) {


        // A new manager per call; when translateText returns null, that null is returned unchanged
        // as the task result.
        TranslationManager helper = new TranslationManager(context);
        TranslationItem fullOutputItem = helper.translateText(params[0], params[1],params[2]);

        boolean keepHistory = AppUtils.getSettingFlag(context,"History");


        if (fullOutputItem != null) {

            String orig = fullOutputItem.getOriginal();

            if(orig.isEmpty())
                return null;

            String fromLangCode = fullOutputItem.getLangFrom();
            String toLangCode = fullOutputItem.getLangTo();
            String wordType = fullOutputItem.getSynonyms();

            String translation= fullOutputItem.getTranslation();

            if(translation.isEmpty())
                return null;

            String translit = fullOutputItem.getTranslit();
            // Speech support for both languages is written onto the item, and the same flags are
            // stored with it in every database call below.
            boolean fromLangSttSupported = AppUtils.isSttSupported(context, fromLangCode);
            boolean toLangSttSupported = AppUtils.isSttSupported(context, toLangCode);

            fullOutputItem.setLangFromSpeakSupported(fromLangSttSupported);
            fullOutputItem.setLangToSpeakSupported(toLangSttSupported);

            // alter stays null when getAutocorrect throws, and a null alter skips every second
            // translation below.
            String alter=null;

            try {
                alter = fullOutputItem.getAutocorrect();
            }catch (Exception e){

            }





            // With a fourth parameter, the item is saved through storeTranslationWithWordList
            // against that history id, no autocorrect translation is tried, and the returned row
            // id becomes the timestamp. A non-numeric id makes Long.parseLong throw
            // NumberFormatException out of doInBackground.
            if (params.length == 4) {//a history id was passed along
                Long histId  =  Long.parseLong(params[3]);

                Long transId = db.storeTranslationWithWordList(translation, orig, translit, wordType, params[1], params[2], fromLangSttSupported, toLangSttSupported,System.currentTimeMillis(),histId);
                fullOutputItem.setTimeStamp(transId);

                //also store the languages
                fullOutputItem.setLangFrom(params[1]);
                fullOutputItem.setLangTo(params[2]);
                // Extra info equal to the translation means TranslationView.checkSynonymRadios
                // checks none of the synonym radios for this item.
                fullOutputItem.setExtraInfo(translation);

            } else if(keepHistory){

                // findTranslation receives the original text, then the target code, then the
                // source code. A match leads to addTranslation; a new phrase uses storeTranslation
                // when no autocorrect result replaces it.
                if(db.findTranslation(orig,toLangCode,fromLangCode)!=null){//it exists
                    // When an alternative exists, the alternative is translated and returned, with
                    // the first result linked as its source; if that fails, the first result stays.
                    TranslationItem fullOutputItem2 = alter == null ? null : helper.translateText(fullOutputItem.getAutocorrect(), params[1], params[2]);
                    if(fullOutputItem2!=null){
                        // The autocorrected item is stored with its own languages and speech
                        // flags, and the returned id becomes its timestamp.
                        Long histId  = db.addTranslation(fullOutputItem2.getTranslation(), fullOutputItem2.getOriginal(), fullOutputItem2.getTranslit(), fullOutputItem2.getSynonyms(), fullOutputItem2.getLangFrom(), fullOutputItem2.getLangTo(),
                                fullOutputItem2.isLangFromSpeakSupported(), fullOutputItem2.isLangToSpeakSupported(), System.currentTimeMillis());
                        fullOutputItem2.setTimeStamp(histId);
                        fullOutputItem2.setAutocorrectItem(fullOutputItem);
                        return fullOutputItem2;
                    }else{
                        Long transId = db.addTranslation(translation, orig, translit, wordType, fromLangCode, toLangCode,
                                fromLangSttSupported, toLangSttSupported, System.currentTimeMillis());
                        fullOutputItem.setTimeStamp(transId);
                    }


                }else{
                    // Same autocorrect attempt for a phrase that is not yet stored; here the
                    // fallback path uses storeTranslation instead of addTranslation.
                    TranslationItem fullOutputItem2 = alter == null ? null : helper.translateText(fullOutputItem.getAutocorrect(), params[1], params[2]);
                    if(fullOutputItem2 !=null){
                        Long transId = db.addTranslation(fullOutputItem2.getTranslation(), fullOutputItem2.getOriginal(), fullOutputItem2.getTranslit(), fullOutputItem2.getSynonyms(), fullOutputItem2.getLangFrom(), fullOutputItem2.getLangTo(),
                                fullOutputItem2.isLangFromSpeakSupported(), fullOutputItem2.isLangToSpeakSupported(), System.currentTimeMillis());
                        fullOutputItem2.setTimeStamp(transId);
                        fullOutputItem2.setAutocorrectItem(fullOutputItem);
                        return fullOutputItem2;
                    }else{
                        Long transId = db.storeTranslation(translation, orig, translit, wordType, fromLangCode, toLangCode, fromLangSttSupported,
                                toLangSttSupported, System.currentTimeMillis());
                        fullOutputItem.setTimeStamp(transId);
                    }
                }



            }else{
                // Without history nothing is written to the database, and the autocorrect attempt
                // works as above.
                TranslationItem fullOutputItem2 = alter == null ? null : helper.translateText(fullOutputItem.getAutocorrect(), params[1], params[2]);
                if(fullOutputItem2 !=null){
                    // Without history the timestamp is just the current time in milliseconds.
                    fullOutputItem2.setTimeStamp(System.currentTimeMillis());
                    fullOutputItem2.setAutocorrectItem(fullOutputItem);
                    return fullOutputItem2;
                }
                fullOutputItem.setTimeStamp(System.currentTimeMillis());//then the timestamp is just the time
            }

        }


        // Reached in the history-id case, in every fallback where no autocorrect item came back,
        // and with null when translateText returned null.
        return fullOutputItem;


    }

    /**
     * The returned item is delivered to onPostExecute on the main thread.
     */
    @Override
    protected TranslationItem doInBackground(String... params) {
        return doTranslation(params);
    }
}
