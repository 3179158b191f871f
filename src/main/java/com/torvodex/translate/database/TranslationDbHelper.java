/*
 * Stores translation history, phrasebook word lists and recently used language tags in a local
 * SQLite database, and creates or migrates its three tables. Most reads and writes go through a
 * ContentResolver using the provider URIs, while onCreate and onUpgrade work on the database
 * directly. A translation row is history when its WordListId is 0 or NULL; otherwise WordListId
 * holds the value that countTranslations and feedTranslationsByTimeStamp filter on. Several
 * deletes and updates select rows by TimeStamp rather than _id, so timestamps serve as row keys.
 * The feed methods walk a cursor and hand each item to a listener.
 */
package com.torvodex.translate.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.torvodex.translate.TranslationCallbacks;
import com.torvodex.translate.TranslationRequester;
import com.torvodex.translate.PhraseBookRequester;
import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.model.WordListItem;

public class TranslationDbHelper extends SQLiteOpenHelper {
    /**
     * Schema for the recent-language list; getLangTags orders it by _id, so insertion order sets
     * display order.
     */
    private static final String CREATE_TABLE_CURRENT_USED_LANGS = "create table CurrentUsedLangs ("
            + "_id integer primary key autoincrement, "
            + "LangTag text" + ");";
    // History rows: WordListId 0, or NULL in a table made by onCreate, whose column has no default.
    private static final String HISTORY_ROWS = "WordListId IS NULL OR WordListId = ?";
    /**
     * Supplies the ContentResolver that nearly every method uses to reach the provider URIs.
     */
    Context context;

    public TranslationDbHelper(Context context) {
        // Database file name and schema version 26; raising the version triggers onUpgrade on
        // existing installs.
        super(context, "InstantDatabase.db", null, 26);
        this.context = context;
    }

    /**
     * Shared by updateSpeakFlags; the Boolean values are read back elsewhere with getInt(...) !=
     * 0.
     */
    public ContentValues buildSpeakValues(boolean speakFrom, boolean speakTo) {
        ContentValues values = new ContentValues();
        values.put("SpeakFrom", Boolean.valueOf(speakFrom));
        values.put("SpeakTo", Boolean.valueOf(speakTo));
        return values;
    }

    public TranslationItem createTranslation(int id, String original, String langFrom, String langTo, String synonyms, String translation, String translit,
            boolean speakFrom, boolean speakTo, Long timestamp) {
        TranslationItem translationItem = new TranslationItem();
        translationItem.setId(id);
        translationItem.setOriginal(original);
        translationItem.setLangFrom(langFrom);
        translationItem.setLangTo(langTo);
        translationItem.setSynonyms(synonyms);
        translationItem.setTranslation(translation);
        translationItem.setTranslit(translit);
        translationItem.setLangFromSpeakSupported(speakFrom);
        translationItem.setLangToSpeakSupported(speakTo);
        translationItem.setTimeStamp(timestamp);
        return translationItem;
    }

    /**
     * Takes column indexes rather than names so that callers look each index up once, outside
     * their row loops.
     */
    public TranslationItem readTranslation(Cursor cursor, int id, int original, int langFrom, int langTo, int synonyms, int translation, int translit,
            int speakFrom, int speakTo, int timestamp) {
        TranslationItem transaltionItem = new TranslationItem();
        transaltionItem.setId(cursor.getInt(id));
        transaltionItem.setOriginal(cursor.getString(original));
        transaltionItem.setLangFrom(cursor.getString(langFrom));
        transaltionItem.setLangTo(cursor.getString(langTo));
        transaltionItem.setSynonyms(cursor.getString(synonyms));
        transaltionItem.setTranslation(cursor.getString(translation));
        transaltionItem.setTranslit(cursor.getString(translit));
        transaltionItem.setLangFromSpeakSupported(cursor.getInt(speakFrom) != 0);
        transaltionItem.setLangToSpeakSupported(cursor.getInt(speakTo) != 0);
        transaltionItem.setTimeStamp(Long.valueOf(cursor.getLong(timestamp)));
        return transaltionItem;
    }

    /**
     * Same as readTranslation, plus the word-list id and WordListMainWord, which the feed and
     * count methods use to tell history rows from word-list rows.
     */
    public TranslationItem readTranslationWithId(Cursor cursor, int id, int original, int langFrom, int langTo, int synonyms, int translation, int translit,
            int speakFrom, int speakTo, int timestamp, int wordListId, int wordListMainWord) {
        TranslationItem transaltionItem = new TranslationItem();
        transaltionItem.setId(cursor.getInt(id));
        transaltionItem.setOriginal(cursor.getString(original));
        transaltionItem.setLangFrom(cursor.getString(langFrom));
        transaltionItem.setLangTo(cursor.getString(langTo));
        transaltionItem.setSynonyms(cursor.getString(synonyms));
        transaltionItem.setTranslation(cursor.getString(translation));
        transaltionItem.setTranslit(cursor.getString(translit));
        transaltionItem.setLangFromSpeakSupported(cursor.getInt(speakFrom) != 0);
        transaltionItem.setLangToSpeakSupported(cursor.getInt(speakTo) != 0);
        transaltionItem.setTimeStamp(Long.valueOf(cursor.getLong(timestamp)));
        transaltionItem.setWordlist(cursor.getLong(wordListId));
        transaltionItem.setExtraInfo(cursor.getString(wordListMainWord));
        return transaltionItem;
    }

    /**
     * This scans the history rows (WordListId 0) for one whose Original, LangTo and LangFrom all
     * match exactly. A null langFrom never matches, so the result is null. On a hit, the row's
     * timestamp is refreshed before it is returned.
     */
    public TranslationItem findTranslation(String original, String langTo, String langFrom) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(TranslationsProvider.contentUri, null, HISTORY_ROWS, new String[]{"0"}, null);
        // An empty history returns null without scanning.
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id");
            int originalColumn = cursor.getColumnIndex("Original");
            int langFromColumn = cursor.getColumnIndex("LangFrom");
            int langToColumn = cursor.getColumnIndex("LangTo");
            int synonymsColumn = cursor.getColumnIndex("Synonyms");
            int translationColumn = cursor.getColumnIndex("Translation");
            int translitColumn = cursor.getColumnIndex("Translit");
            int speakFromColumn = cursor.getColumnIndex("SpeakFrom");
            int speakToColumn = cursor.getColumnIndex("SpeakTo");
            int timestampColumn = cursor.getColumnIndex("TimeStamp");
            do {
                String originalTemp = cursor.getString(originalColumn);
                String langFromTemp = cursor.getString(langFromColumn);
                String langToTemp = cursor.getString(langToColumn);
                // The null check on langFrom comes first, so a null langFrom skips every row and
                // the method falls through to null.
                if (langFrom != null && originalTemp.equals(original) && langToTemp.equals(langTo) && langFromTemp.equals(langFrom)) {
                    // updateTimeStamp runs while the item is being built, so the returned item
                    // carries the refreshed timestamp rather than the stored one.
                    TranslationItem translationItem = createTranslation(cursor.getInt(idColumn), originalTemp, langFromTemp, langToTemp,
                            cursor.getString(synonymsColumn), cursor.getString(translationColumn), cursor.getString(translitColumn),
                            cursor.getInt(speakFromColumn) != 0, cursor.getInt(speakToColumn) != 0,
                            updateTimeStamp(cr, Long.valueOf(cursor.getLong(timestampColumn))));
                    // The cursor is closed here because this return path skips the close at the
                    // end of the method.
                    cursor.close();
                    return translationItem;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * Sets TimeStamp to the current time on every row whose TimeStamp equals oldTimestamp and
     * returns the new value. For example, with oldTimestamp 1000 the selection is
     * "TimeStamp=1000", and all rows holding 1000 move to now.
     */
    Long updateTimeStamp(ContentResolver cr, Long oldTimestamp) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("Translations", new String[]{"_id"}, null, null, null, null, "TimeStamp DESC", "1");
        cursor.moveToNext();
        Long newerTimestamp = Long.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("TimeStamp", newerTimestamp);
        cursor.close();
        StringBuilder sb = new StringBuilder();
        sb.append("TimeStamp=");
        sb.append(oldTimestamp);
        // The update goes through the ContentResolver, and the TimeStamp value is the only thing
        // used to match rows.
        cr.update(TranslationsProvider.contentUri, values, sb.toString(), null);
        return newerTimestamp;
    }

    /**
     * Writes no WordListId, so the new row is a history row: the column default 0 on upgraded
     * tables, or NULL on tables made by onCreate. Returns timeStamp when insert yields a URI and 0
     * when it returns null.
     */
    public Long insertTranslation(ContentResolver cr, String translation, String original, String translit, String synonyms, String langFrom, String langTo, boolean speakFrom, boolean speakTo,
            Long timeStamp) {
        ContentValues values = new ContentValues();
        values.put("Translation", translation);
        values.put("Original", original);
        values.put("Synonyms", synonyms);
        values.put("Translit", translit);
        values.put("LangFrom", langFrom);
        values.put("LangTo", langTo);
        values.put("SpeakFrom", Boolean.valueOf(speakFrom));
        values.put("SpeakTo", Boolean.valueOf(speakTo));
        values.put("TimeStamp", timeStamp);
        Uri inserted = cr.insert(TranslationsProvider.contentUri, values);
        Long result;
        if(inserted != null) {
            result = timeStamp;
        } else {
            result = Long.valueOf(0L);
        }

        return result;
    }

    /**
     * Ties the row to a word list through wordListId and copies the translation text into
     * WordListMainWord. It returns timeStamp on success and 0 otherwise, the same convention as
     * insertTranslation.
     */
    public Long insertTranslationWithWordList(ContentResolver cr, String translation, String original, String translit, String synonyms, String langFrom,
            String langTo, boolean speakFrom, boolean speakTo, Long timeStamp, Long wordListId) {
        ContentValues values = new ContentValues();
        values.put("Translation", translation);
        values.put("Original", original);
        values.put("Synonyms", synonyms);
        values.put("Translit", translit);
        values.put("LangFrom", langFrom);
        values.put("LangTo", langTo);
        values.put("SpeakFrom", Boolean.valueOf(speakFrom));
        values.put("SpeakTo", Boolean.valueOf(speakTo));
        values.put("TimeStamp", timeStamp);
        values.put("WordListId", wordListId);
        values.put("WordListMainWord", translation);
        return cr.insert(TranslationsProvider.contentUri, values) != null ? timeStamp : Long.valueOf(0L);
    }

    /**
     * Any existing history row (WordListId 0) with the same LangFrom, LangTo and Original is
     * removed first, so at most one history entry per phrase and language pair is kept. The new
     * row then carries the given timestamp.
     */
    public Long addTranslation(String translation, String original, String translit, String synonyms, String langFrom, String langTo, boolean speakFrom,
            boolean speakTo, long timeStamp) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(TranslationsProvider.contentUri, null, HISTORY_ROWS, new String[]{"0"}, null);
        // Duplicate removal needs at least one history row; on an empty history the method goes
        // straight to the insert.
        if (cursor.moveToFirst()) {
            // The pairs are LangFrom/langFrom, LangTo/langTo and Original/original. The first
            // matching row is found and every row with its TimeStamp is deleted.
            deleteRowByTimeStampMatch(TranslationsProvider.contentUri, cr, cursor, "LangFrom", "LangTo", "Original",
                    langFrom, langTo, original);
        }
        Long insertTimeStamp = insertTranslation(cr, translation, original, translit, synonyms, langFrom, langTo, speakFrom, speakTo,
                Long.valueOf(timeStamp));
        // The cursor is closed only after the insert; it was used solely for the duplicate scan.
        cursor.close();
        return insertTimeStamp;
    }

    /**
     * Plain history insert without the duplicate check that addTranslation performs.
     */
    public Long storeTranslation(String translation, String original, String translit, String synonyms, String langFrom, String langTo, boolean speakFrom,
            boolean speakTo, Long timestamp) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(TranslationsProvider.contentUri, null, null, null, null);
        Long timeStamp = insertTranslation(cr, translation, original, translit, synonyms, langFrom, langTo, speakFrom, speakTo, timestamp);
        cursor.close();
        return timeStamp;
    }

    /**
     * Adds a translation to the word list identified by wordListId, without checking for
     * duplicates.
     */
    public Long storeTranslationWithWordList(String translation, String original, String translit, String synonyms, String langFrom, String langTo,
            boolean speakFrom, boolean speakTo, Long timeStamp, Long wordListId) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(TranslationsProvider.contentUri, null, null, null, null);
        Long insertTimeStamp = insertTranslationWithWordList(cr, translation, original, translit, synonyms, langFrom, langTo, speakFrom, speakTo, timeStamp,
                wordListId);
        cursor.close();
        return insertTimeStamp;
    }

    /**
     * Every history row (WordListId 0) is deleted; phrasebook words stay.
     */
    public void clearTranslations() {
        ContentResolver cr = this.context.getContentResolver();
        cr.delete(TranslationsProvider.contentUri, HISTORY_ROWS, new String[]{"0"});
    }

    /**
     * Rows are matched by _id here, unlike the TimeStamp-keyed deletes and updates.
     */
    public void updateSpeakFlags(int id, boolean speakFrom, boolean speakTo) {
        ContentResolver cr = this.context.getContentResolver();
        cr.update(TranslationsProvider.contentUri, buildSpeakValues(speakFrom, speakTo), "_id = " + id, null);
    }

    /**
     * A value of 0 is treated as "no entry" and deletes nothing. Translations whose WordListId
     * equals this value are not touched here.
     */
    public void deletePhraseBookEntry(long updated) {
        if (updated != 0L) {
            ContentResolver cr = this.context.getContentResolver();
            cr.delete(PhraseBookProvider.contentUri, "Updated = " + updated, null);
        }
    }

    /**
     * Translation holds getToLang() and Original holds getFromLang(); feedPhrases maps them back
     * the same way. The Updated value is the key that countTranslations and
     * feedTranslationsByTimeStamp compare WordListId against.
     */
    public void insertPhrase(ContentResolver cr, WordListItem wordListItem) {
        ContentValues values = new ContentValues();
        values.put("Name", wordListItem.getName());
        values.put("Updated", Long.valueOf(wordListItem.getLastUpdate()));
        values.put("Translation", wordListItem.getToLang());
        values.put("Original", wordListItem.getFromLang());
        cr.insert(PhraseBookProvider.contentUri, values);
    }

    public void insertLang(ContentResolver cr, String langTag) {
        ContentValues values = new ContentValues();
        values.put("LangTag", langTag);
        cr.insert(LangsProvider.contentUri, values);
    }

    /**
     * Deletes every translation row sharing the item's TimeStamp, in history or in a word list. A
     * null item is ignored.
     */
    public void deleteTranslation(TranslationItem transaltionItem) {
        if (transaltionItem != null) {
            ContentResolver cr = this.context.getContentResolver();
            cr.delete(TranslationsProvider.contentUri, "TimeStamp = " + transaltionItem.getTimeStamp(), null);
        }
    }

    public void addPhraseBookEntry(WordListItem wordListItem) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(TranslationsProvider.contentUri, null, null, null, null);
        insertPhrase(cr, wordListItem);
        cursor.close();
    }

    /**
     * Moves langTag to the newest position of the recent-language list. An existing entry is
     * deleted and reinserted so it gets a higher _id; otherwise a new entry is added after
     * trimming the list. Example: with 8 tags stored and a new tag, one row is deleted and one
     * inserted, so the count stays at 8.
     */
    public void addCurrentLang(String langTag) {
        ContentResolver cr = this.context.getContentResolver();
        Cursor cursor = cr.query(LangsProvider.contentUri, null, null, null, null);
        // An empty table skips both the duplicate check and the trim, and goes straight to the
        // insert.
        if (cursor.moveToFirst()) {
            // The _id index is taken before deleteRowByValue moves the cursor; the trim step below
            // needs it.
            int id = cursor.getColumnIndex("_id");
            // On a match the reinsert happens and the method returns early, so the count limit is
            // not applied and the list size stays unchanged.
            if (deleteRowByValue(LangsProvider.contentUri, cr, cursor, "LangTag", langTag)) {
                insertLang(cr, langTag);
                cursor.close();
                return;
            }
            // Keep at most 8 recent languages: drop the oldest one
            if (cursor.getCount() >= 8 && cursor.moveToFirst()) {
                int currentId = cursor.getInt(id);
                cr.delete(LangsProvider.contentUri, "_id = " + currentId, null);
            }
        }
        insertLang(cr, langTag);
        cursor.close();
    }

    /**
     * Scans from the cursor's current row, so the caller must have positioned it with moveToFirst.
     * Only the first row whose column equals value is deleted, by its _id. On a miss the cursor is
     * left past the end and false is returned.
     */
    public boolean deleteRowByValue(Uri type, ContentResolver cr, Cursor cursor, String column, String value) {
        int idColumn = cursor.getColumnIndex("_id");
        int col1 = cursor.getColumnIndex(column);
        do {
            int id = cursor.getInt(idColumn);
            if (cursor.getString(col1).equals(value)) {
                cr.delete(type, "_id = " + id, null);
                return true;
            }
        } while (cursor.moveToNext());
        return false;
    }

    /**
     * The names column0 to column2 are compared by position with the values column3 to column5.
     * The first row where all three match is deleted by its TimeStamp, which removes every row
     * sharing that time. Like deleteRowByValue, it scans from the cursor's current row.
     */
    public boolean deleteRowByTimeStampMatch(Uri type, ContentResolver cr, Cursor cursor, String column0, String column1, String column2, String column3,
            String column4, String column5) {
        int timeStampColumn = cursor.getColumnIndex("TimeStamp");
        int column0Int = cursor.getColumnIndex(column0);
        int column1Int = cursor.getColumnIndex(column1);
        int column2Int = cursor.getColumnIndex(column2);
        do {
            Long timeStamp = Long.valueOf(cursor.getLong(timeStampColumn));
            String column0Value = cursor.getString(column0Int);
            String column1Value = cursor.getString(column1Int);
            String column2Value = cursor.getString(column2Int);
            if (column0Value.equals(column3) && column1Value.equals(column4) && column2Value.equals(column5)) {
                StringBuilder sb = new StringBuilder();
                sb.append("TimeStamp = ");
                sb.append(timeStamp);
                cr.delete(type, sb.toString(), null);
                return true;
            }
        } while (cursor.moveToNext());
        return false;
    }

    /**
     * Scans all translation rows, history and word lists alike, and rewrites the matching row's
     * fields. WordListId is left unchanged and TimeStamp is written back with its same value. An
     * empty table returns false.
     */
    public boolean updateTranslation(TranslationItem transaltionItem, String wordListMainWord) {
        Cursor cursor = this.context.getContentResolver().query(TranslationsProvider.contentUri, null, null, null, null);
        if (cursor.moveToFirst()) {
            int timestamp = cursor.getColumnIndex("TimeStamp");
            // This walks forward until it reaches the row whose TimeStamp equals the item's. An
            // item no longer in the table updates nothing and gives false.
            while (cursor.getLong(timestamp) != transaltionItem.getTimeStamp().longValue()) {
                if (!cursor.moveToNext()) {
                    cursor.close();
                    return false;
                }
            }
            ContentValues values = new ContentValues();
            values.put("Translation", transaltionItem.getTranslation());
            values.put("Original", transaltionItem.getOriginal());
            values.put("LangFrom", transaltionItem.getLangFrom());
            values.put("LangTo", transaltionItem.getLangTo());
            values.put("Synonyms", transaltionItem.getSynonyms());
            values.put("SpeakFrom", Boolean.valueOf(transaltionItem.isLangFromSpeakSupported()));
            values.put("SpeakTo", Boolean.valueOf(transaltionItem.isLangToSpeakSupported()));
            values.put("Translit", transaltionItem.getTranslit());
            values.put("TimeStamp", transaltionItem.getTimeStamp());
            values.put("WordListMainWord", wordListMainWord);
            // The update is selected by TimeStamp, so any other row with the same time is
            // rewritten too.
            this.context.getContentResolver().update(TranslationsProvider.contentUri, values, "TimeStamp = " + transaltionItem.getTimeStamp(), null);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Sends each history row, in ascending TimeStamp order, to resultListener.onResult. Returns
     * true only when the table has no rows at all; any row, even one only in a word list, makes it
     * false.
     */
    public boolean feedUnsyncedTranslations(TranslationCallbacks translationCallbacks) {
        boolean allSynced = true;
        Cursor cursor = this.context.getContentResolver().query(TranslationsProvider.contentUri, null, null, null, "TimeStamp ASC");
        if (cursor.moveToFirst()) {
            allSynced = false;
            int idColumn = cursor.getColumnIndex("_id");
            int originalColumn = cursor.getColumnIndex("Original");
            int langFromColumn = cursor.getColumnIndex("LangFrom");
            int langToColumn = cursor.getColumnIndex("LangTo");
            int synonymsColumn = cursor.getColumnIndex("Synonyms");
            int translationColumn = cursor.getColumnIndex("Translation");
            int translitColumn = cursor.getColumnIndex("Translit");
            int speakFromColumn = cursor.getColumnIndex("SpeakFrom");
            int speakToColumn = cursor.getColumnIndex("SpeakTo");
            int timestampColumn = cursor.getColumnIndex("TimeStamp");
            int wordListIdColumn = cursor.getColumnIndex("WordListId");
            int wordListMainWordColumn = cursor.getColumnIndex("WordListMainWord");
            do {
                TranslationItem item = readTranslationWithId(cursor, idColumn, originalColumn, langFromColumn, langToColumn, synonymsColumn, translationColumn,
                        translitColumn, speakFromColumn, speakToColumn, timestampColumn, wordListIdColumn, wordListMainWordColumn);
                // Rows belonging to a word list are read but skipped; only WordListId 0 reaches
                // the listener.
                if (item.getWordlist() == 0L) {
                    translationCallbacks.resultListener.onResult(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allSynced;
    }

    /**
     * Sends rows whose WordListId equals timeStamp, newest first, to the requester's listener;
     * passing 0 selects history rows. The result is true only for an empty table, regardless of
     * whether any row matched.
     */
    public boolean feedTranslationsByTimeStamp(TranslationRequester requester, long timeStamp) {
        boolean isEmpty = true;
        Cursor cursor = this.context.getContentResolver().query(TranslationsProvider.contentUri, null, null, null, "TimeStamp DESC");
        if (cursor.moveToFirst()) {
            isEmpty = false;
            int idColumn = cursor.getColumnIndex("_id");
            int originalColumn = cursor.getColumnIndex("Original");
            int langFromColumn = cursor.getColumnIndex("LangFrom");
            int langToColumn = cursor.getColumnIndex("LangTo");
            int synonymsColumn = cursor.getColumnIndex("Synonyms");
            int translationColumn = cursor.getColumnIndex("Translation");
            int translitColumn = cursor.getColumnIndex("Translit");
            int speakFromColumn = cursor.getColumnIndex("SpeakFrom");
            int speakToColumn = cursor.getColumnIndex("SpeakTo");
            int timestampColumn = cursor.getColumnIndex("TimeStamp");
            int wordListIdColumn = cursor.getColumnIndex("WordListId");
            int wordListMainWordColumn = cursor.getColumnIndex("WordListMainWord");
            do {
                TranslationItem translationItem =
                        readTranslationWithId(cursor, idColumn,originalColumn, langFromColumn, langToColumn, synonymsColumn, translationColumn,
                        translitColumn, speakFromColumn, speakToColumn, timestampColumn, wordListIdColumn, wordListMainWordColumn);
                if (translationItem.getWordlist() == timeStamp) {
                    requester.listener.addTranslation(translationItem);
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        return isEmpty;
    }

    public boolean feedPhrases(PhraseBookRequester phraseBookRequester) {
        // Phrasebook entries are read newest first by their Updated value.
        Cursor cursor = this.context.getContentResolver().query(PhraseBookProvider.contentUri, null, null, null, "Updated DESC");
        boolean foundMatch = cursor.moveToFirst();
        boolean isEmpty = false;
        if (foundMatch) {
            do {
                WordListItem item = new WordListItem();
                // Fixed positions 0 to 3 assume the column order Updated, Original, Translation,
                // Name, which is the order the Wordlists table is created with.
                item.setName(cursor.getString(3));
                item.setLastUpdate(cursor.getLong(0));
                item.setToLang(cursor.getString(2));
                item.setFromLang(cursor.getString(1));
                phraseBookRequester.listener.addPhrase(item);
            } while (cursor.moveToNext());
        } else {
            isEmpty = true;
        }
        cursor.close();
        // True when there are no phrasebook entries; every listed entry has already been passed to
        // the listener.
        return isEmpty;
    }

    /**
     * Counts rows whose WordListId equals timeStamp. Each row is read into a full item only to
     * compare its word-list id; passing 0 counts history rows.
     */
    public int countTranslations(long timeStamp) {
        int count = 0;
        Cursor cursor = this.context.getContentResolver().query(TranslationsProvider.contentUri, null, null, null, "TimeStamp ASC");
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id");
            int originalColumn = cursor.getColumnIndex("Original");
            int langFromColumn = cursor.getColumnIndex("LangFrom");
            int langToColumn = cursor.getColumnIndex("LangTo");
            int synonymsColumn = cursor.getColumnIndex("Synonyms");
            int translationColumn = cursor.getColumnIndex("Translation");
            int translitColumn = cursor.getColumnIndex("Translit");
            int speakFromColumn = cursor.getColumnIndex("SpeakFrom");
            int speakToColumn = cursor.getColumnIndex("SpeakTo");
            int timestampColumn = cursor.getColumnIndex("TimeStamp");
            int wordListIdColumn = cursor.getColumnIndex("WordListId");
            int wordListMainWordColumn = cursor.getColumnIndex("WordListMainWord");
            do {
                TranslationItem item = readTranslationWithId(cursor, idColumn, originalColumn, langFromColumn, langToColumn, synonymsColumn, translationColumn,
                        translitColumn, speakFromColumn, speakToColumn, timestampColumn, wordListIdColumn, wordListMainWordColumn);
                if (item.getWordlist() == timeStamp) {
                    count++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Returns the tags with the highest _id first, so a tag just reinserted by addCurrentLang
     * comes first. An empty table gives a zero-length array.
     */
    public String[] getLangTags() {
        Cursor cursor = this.context.getContentResolver().query(LangsProvider.contentUri, null, null, null, "_id DESC");
        // The array is sized from the row count before iteration, so each row fills exactly one
        // slot.
        String[] result = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int i = 0;
            int langTagColumn = cursor.getColumnIndex("LangTag");
            do {
                result[i] = cursor.getString(langTagColumn);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // WordListId has no default here, so rows inserted without it hold NULL; HISTORY_ROWS
        // accepts both NULL and 0 for this reason.
        String CREATE_TABLE_TRANSLATIONS = "create table Translations ("
                + "_id integer primary key autoincrement, Translation text, Original text, Synonyms text, Translit text, LangFrom text, LangTo text, SpeakFrom boolean, SpeakTo boolean, TimeStamp integer, WordListId integer, WordListMainWord text"+ ");";
        // Word lists are keyed by their Updated time rather than an autoincrement id.
        String CREATE_TABLE_WORDLISTS = "create table Wordlists ("
                + "Updated integer primary key, Original text, Translation text, Name text" + ");";
        db.execSQL(CREATE_TABLE_CURRENT_USED_LANGS);
        db.execSQL(CREATE_TABLE_TRANSLATIONS);
        db.execSQL(CREATE_TABLE_WORDLISTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than 7 get TimeStamp, the Wordlists table and both word-list columns.
        // Versions from 7 up to the current one have TimeStamp; they get the Wordlists table and
        // the word-list columns where these are still missing.
        if (oldVersion < 7) {
            // The rows are read before the column is added, so the backfill below works on the
            // pre-upgrade row set.
            Cursor c = db.rawQuery("SELECT * FROM Translations", null);
            int lastId = 0;
            Long newerTimestamp = Long.valueOf(System.currentTimeMillis());
            db.execSQL("ALTER TABLE Translations ADD COLUMN " + "TimeStamp" + " INTEGER");
            if (c.moveToLast()) {
                // lastId is the _id of the cursor's last row; the backfill offsets each row's time
                // from it.
                lastId = c.getInt(c.getColumnIndex("_id"));
            }
            // Backfill timestamps so existing rows keep their _id order
            if (c.moveToFirst()) {
                int idColumn = c.getColumnIndex("_id");
                do {
                    // Each row gets now − lastId + _id. Example: now = 1,000,000 and lastId = 5
                    // give _id 3 the value 999,998, and the last row gets exactly now. Distinct
                    // ids give distinct timestamps, which matters because rows are later deleted
                    // and updated by TimeStamp. The quoted value is stored as an integer through
                    // the column's INTEGER affinity.
                    db.execSQL("UPDATE Translations SET "
                            + "TimeStamp"
                            + "='"
                            + (newerTimestamp.longValue() - lastId + c.getInt(idColumn)) + "' WHERE _id="
                            + c.getInt(idColumn));
                } while (c.moveToNext());
            }
            c.close();
            db.execSQL("create table Wordlists (Updated integer primary key, Original text, Translation text, Name text);");
            db.execSQL("ALTER TABLE Translations ADD COLUMN WordListId INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE Translations ADD COLUMN WordListMainWord TEXT");
        } else if (oldVersion >= 7 && oldVersion < newVersion) {
            // "if not exists" lets this run on databases that already have the Wordlists table.
            db.execSQL("create table if not exists Wordlists (Updated integer primary key, Original text, Translation text, Name text);");
            // LIMIT 0 fetches no rows but still exposes the column names, so the check below can
            // test for the word-list columns.
            Cursor c = db.rawQuery("SELECT * FROM Translations LIMIT 0", null);
            boolean hasWordListColumns = c.getColumnIndex("WordListId") != -1;
            c.close();
            // Both word-list columns are always added together, so checking WordListId alone
            // decides whether both are missing.
            if (!hasWordListColumns) {
                db.execSQL("ALTER TABLE Translations ADD COLUMN WordListId INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE Translations ADD COLUMN WordListMainWord TEXT");
            }
        }
    }
}
