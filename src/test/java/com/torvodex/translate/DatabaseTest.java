package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torvodex.translate.database.LangsProvider;
import com.torvodex.translate.database.PhraseBookProvider;
import com.torvodex.translate.database.TranslationDbHelper;
import com.torvodex.translate.database.TranslationsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    Application app = RuntimeEnvironment.getApplication();
    ContentResolver cr = app.getContentResolver();

    /**
     * Closes the cursor and returns only the row count.
     */
    int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Inserts two rows with column = a and b; returns the first row's URI. */
    Uri two(Uri table, String column, Object a, Object b) {
        // The same values object is reused, so the second insert differs only in this column; both
        // values are stored as strings.
        ContentValues values = new ContentValues();
        values.put(column, a.toString());
        Uri first = cr.insert(table, values);
        values.put(column, b.toString());
        cr.insert(table, values);
        return first;
    }

    @Test
    public void rowUrisReachOnlyTheirRow() {
        Uri[] tables = {TranslationsProvider.contentUri, LangsProvider.contentUri, PhraseBookProvider.contentUri};
        String[] columns = {"Original", "LangTag", "Updated"};
        for (int i = 0; i < 3; i++) {
            // Each table gets rows with 100 and 200; the delete below must remove only the first.
            Uri row = two(tables[i], columns[i], 100, 200);
            assertNotNull(cr.getType(row));
            assertEquals(1, count(row));
            assertEquals(1, cr.delete(row, null, null));
            assertEquals(1, count(tables[i]));
        }

        ContentValues name = new ContentValues();
        name.put("Name", "Travel");
        // The phrase-book row left from the loop was inserted with Updated 200, and updating row
        // id 200 must change exactly that row.
        assertEquals(1, cr.update(ContentUris.withAppendedId(PhraseBookProvider.contentUri, 200), name, null, null));
        Cursor c = cr.query(PhraseBookProvider.contentUri, new String[]{"Name"}, null, null, null);
        c.moveToFirst();
        assertEquals("Travel", c.getString(0));
        c.close();
    }

    @Test
    public void upgradeAddsWordListsOnlyWhereMissing() {
        // Version 7 has no word-list columns or table, and 20 has both. After the upgrade, each
        // must have an empty Wordlists table and WordListId 0.
        for (int version : new int[]{7, 20}) {
            // Removed first so each pass starts from a hand-built file, not the one the last pass
            // upgraded.
            app.deleteDatabase("InstantDatabase.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("InstantDatabase.db"), null);
            old.execSQL("create table CurrentUsedLangs (_id integer primary key autoincrement, LangTag text)");
            old.execSQL("create table Translations (_id integer primary key autoincrement, Translation text, Original text, Synonyms text,"
                    + " Translit text, LangFrom text, LangTo text, SpeakFrom boolean, SpeakTo boolean, TimeStamp integer"
                    + (version > 7 ? ", WordListId integer default 0, WordListMainWord text)" : ")"));
            if (version > 7) old.execSQL("create table Wordlists (Updated integer primary key, Original text, Translation text, Name text)");
            old.execSQL("insert into Translations (Original, TimeStamp) values ('dog', 5)");
            // The helper reads this version to choose the upgrade steps.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = new TranslationDbHelper(app).getWritableDatabase();
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "Wordlists"));
            Cursor c = db.rawQuery("SELECT Original, WordListId, WordListMainWord FROM Translations", null);
            c.moveToFirst();
            assertEquals("dog|0", c.getString(0) + "|" + c.getLong(1));
            c.close();
            db.close();
        }
    }
}
