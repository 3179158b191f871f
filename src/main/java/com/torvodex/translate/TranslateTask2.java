package com.torvodex.translate;

import android.content.Context;
import android.os.AsyncTask;

import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.model.TranslationItem;

/**
 * Background translation that also records the result in history. Params: text, from language, to
 * language, and an optional history id.
 */
public class TranslateTask2 extends AsyncTask {


    TranslationDbHelper db;
    Context context;

    public TranslateTask2(Context context) {
        this.context = context;
        db = new TranslationDbHelper(context);
    }

    //Translates the phrase and returns the translation
    protected TranslationItem doTranslation(String... params) {


        TranslationManager helper = new TranslationManager(context);
        TranslationItem fullOutputItem = helper.translateText(params[0], params[1],params[2]);

        boolean keepHistory = AppUtils.getSettingFlag(context,"History");


        if (fullOutputItem != null) {

            String orig = fullOutputItem.getOriginal();

            // Returns null when either the original or the translation is empty; the caller gets
            // null, the same as a failed lookup.
            if(orig.isEmpty())
                return null;

            String fromLangCode = fullOutputItem.getFromLang();
            String toLangCode = fullOutputItem.getToLang();
            String wordType = fullOutputItem.getWordType();

            String translation= fullOutputItem.getTranslation();

            if(translation.isEmpty())
                return null;

            String translit = fullOutputItem.getTranslit();
            boolean fromLangSttSupported = AppUtils.isSttSupported(context, fromLangCode);
            boolean toLangSttSupported = AppUtils.isSttSupported(context, toLangCode);

            fullOutputItem.setFromLangSttSupported(fromLangSttSupported);
            fullOutputItem.setToLangSttSupported(toLangSttSupported);

            String alter=null;

            try {
                alter = fullOutputItem.getAlternative();
            }catch (Exception e){

            }





            // With a history id, the word list is stored under that id, and the requested language
            // codes replace the detected ones.
            if (params.length == 4) {//a history id was passed along
                Long histId  =  Long.parseLong(params[3]);

                Long transId = db.storeTranslationWithWordList(translation, orig, wordType, translit, params[1], params[2], fromLangSttSupported, toLangSttSupported,System.currentTimeMillis(),histId);
                fullOutputItem.setId(transId);

                //also store the languages
                fullOutputItem.setFromLang(params[1]);
                fullOutputItem.setToLang(params[2]);
                fullOutputItem.setSelectedTranslation(translation);

            } else if(keepHistory){

                // The arguments pass to language first and from language second; this order
                // differs from every other db call here.
                if(db.findTranslation(orig,toLangCode,fromLangCode)!=null){//it exists
                    if(alter!=null){
                        // When an alternative exists, the alternative is translated and returned,
                        // with the first result linked as its source.
                        TranslationItem fullOutputItem2 = helper.translateText(fullOutputItem.getAlternative(), params[1], params[2]);
                        Long histId  = db.addTranslation(translation, orig, wordType, translit, fromLangCode, toLangCode,
                                fromLangSttSupported, toLangSttSupported, System.currentTimeMillis());
                        fullOutputItem2.setId(histId);
                        fullOutputItem2.setSourceItem(fullOutputItem);
                        return fullOutputItem2;
                    }else{
                        Long transId = db.addTranslation(translation, orig, wordType, translit, fromLangCode, toLangCode,
                                fromLangSttSupported, toLangSttSupported, System.currentTimeMillis());
                        fullOutputItem.setId(transId);
                    }


                }else{
                    if(alter !=null){
                        TranslationItem fullOutputItem2 = helper.translateText(fullOutputItem.getAlternative(), params[1], params[2]);
                        Long transId = db.storeTranslation(fullOutputItem2.getTranslation(), fullOutputItem2.getOriginal(), fullOutputItem2.getWordType(), fullOutputItem2.getTranslit(), fullOutputItem2.getFromLang(), fullOutputItem2.getToLang(),
                                fullOutputItem2.isFromLangSttSupported(), fullOutputItem2.isToLangSttSupported(), System.currentTimeMillis());
                        fullOutputItem2.setId(transId);
                        fullOutputItem2.setSourceItem(fullOutputItem);
                        return fullOutputItem2;
                    }else{
                        Long transId = db.storeTranslation(translation, orig, wordType, translit, fromLangCode, toLangCode, fromLangSttSupported,
                                toLangSttSupported, System.currentTimeMillis());
                        fullOutputItem.setId(transId);
                    }
                }



            }else{
                if(alter !=null){
                    TranslationItem fullOutputItem2 = helper.translateText(fullOutputItem.getAlternative(), params[1], params[2]);
                    // Without history the id is the current time in milliseconds, so two results
                    // in the same millisecond share an id.
                    fullOutputItem2.setId(System.currentTimeMillis());
                    fullOutputItem2.setSourceItem(fullOutputItem);
                    return fullOutputItem2;
                }
                fullOutputItem.setId(System.currentTimeMillis());//then ID is just the time
            }

        }


        return fullOutputItem;


    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doTranslation((String[]) params);
    }
}
