/*
 * Runs one translation per start request on its own thread: onStartCommand copies the text and
 * language pair from the intent, and TranslationTask passes them to TranslateAndStoreTask, waits
 * for it, and broadcasts locally either the ok action with the TranslationItem or the error action
 * on a null result or any exception.
 */
package com.torvodex.translate.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torvodex.translate.TranslateAndStoreTask;
import com.torvodex.translate.model.TranslationItem;

public class TranslationService extends Service {

    String original;
    String langFrom;
    String langTo;

    public TranslationService() {
    }

    LocalBroadcastManager broadcaster;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A missing extra yields null, which is passed on unchecked.
        original = intent.getStringExtra("original");
        langFrom = intent.getStringExtra("langFrom");
        langTo = intent.getStringExtra("langTo");

        broadcaster = LocalBroadcastManager.getInstance(this);

        // Each start runs its own task, which keeps this start's values and id
        task = new TranslationTask(startId);
        Thread t = new Thread(task);
        t.start();

        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    Runnable task;

    class TranslationTask implements Runnable {

        /**
         * Built in the constructor, while onStartCommand runs, so later starts that overwrite the
         * outer fields leave this array unchanged.
         */
        final String[] params = new String[]{original, langFrom, langTo};
        final int startId;
        TranslationItem detail;

        TranslationTask(int startId) {
            this.startId = startId;
        }

        @Override
        public void run() {

            TranslateAndStoreTask translateTask = new TranslateAndStoreTask(getApplicationContext());
            translateTask.execute(params);

            try {
                // Blocks only this worker thread until the translate task yields its result.
                detail = translateTask.get();
                if (detail != null) {
                    Intent responseIntent = new Intent("com.torvodex.translate.action.ok");
                    responseIntent.putExtra("DetailTranslation", detail);
                    broadcaster.sendBroadcast(responseIntent);
                } else {
                    Log.d("", "tryyy " + " " + detail);
                    Intent responseIntent = new Intent("com.torvodex.translate.action.error");
                    broadcaster.sendBroadcast(responseIntent);
                }


            } catch (Exception e) {
                Log.d("", "catchh " + " " + e);
                Intent responseIntent = new Intent("com.torvodex.translate.action.error");
                broadcaster.sendBroadcast(responseIntent);
            }
            // Stops the service only if this is the newest start id, so an early finish does not
            // end tasks still running.
            stopSelf(startId);
        }
    }
}
