/*
 * Runs one translation per start request into a given wordlist: onStartCommand copies the text,
 * language pair and wordlistId from the intent, and WordlistTask hands all four to
 * TranslateAndStoreTask on its own thread, waits, and broadcasts locally the ok action with the
 * TranslationItem or the error action on a null result or any exception.
 */
package com.torvodex.translate.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.torvodex.translate.TranslateAndStoreTask;
import com.torvodex.translate.model.TranslationItem;

public class WordlistService extends Service {

    String original;
    String langFrom;
    String langTo;
    long wordlistId;

    public WordlistService() {
    }

    LocalBroadcastManager broadcaster;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        original = intent.getStringExtra("original");
        langFrom = intent.getStringExtra("langFrom");
        langTo = intent.getStringExtra("langTo");
        // A missing wordlistId extra defaults to 0.
        wordlistId = intent.getLongExtra("wordlistId", 0);

        broadcaster = LocalBroadcastManager.getInstance(this);

        // Each start runs its own task, which keeps this start's values and id
        task = new WordlistTask(startId);
        Thread t = new Thread(task);
        t.start();

        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    Runnable task;

    class WordlistTask implements Runnable {

        /**
         * Captured during construction in onStartCommand; the id goes as a decimal string, so 42
         * becomes "42", as the fourth parameter.
         */
        final String[] params = new String[]{original, langFrom, langTo, Long.toString(wordlistId)};
        final int startId;
        TranslationItem detail;

        WordlistTask(int startId) {
            this.startId = startId;
        }

        @Override
        public void run() {

            TranslateAndStoreTask translateTask = new TranslateAndStoreTask(getApplicationContext());
            translateTask.execute(params);

            try {
                // Waits on this worker thread for the translate task's result.
                detail = translateTask.get();
                if (detail != null) {
                    Intent responseIntent = new Intent("com.torvodex.translate.action.ok");
                    responseIntent.putExtra("DetailTranslation", detail);
                    broadcaster.sendBroadcast(responseIntent);
                } else {
                    Intent responseIntent = new Intent("com.torvodex.translate.action.error");
                    broadcaster.sendBroadcast(responseIntent);
                }


            } catch (Exception e) {
                Intent responseIntent = new Intent("com.torvodex.translate.action.error");
                broadcaster.sendBroadcast(responseIntent);
            }
            // Ends the service only when this is the latest start id, leaving newer tasks running.
            stopSelf(startId);
        }
    }
}
