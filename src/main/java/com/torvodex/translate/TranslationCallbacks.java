/*
 * Holds at most one ResultListener and one CompletionListener. Each setter replaces the earlier
 * listener, and both fields stay null until set.
 */
package com.torvodex.translate;

import com.torvodex.translate.model.TranslationItem;

public class TranslationCallbacks
{
    public ResultListener resultListener;
    public CompletionListener completionListener;

    void setResultListener(ResultListener listener)
    {
        resultListener = listener;
    }

    public interface ResultListener
    {
        void onResult(TranslationItem item);
        void onResultAt(TranslationItem item, int position);
    }

    void setCompletionListener(CompletionListener listener)
    {
        completionListener = listener;
    }

    interface CompletionListener
    {
        void onComplete(TranslationItem item);
    }

}
