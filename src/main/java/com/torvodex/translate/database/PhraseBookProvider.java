/*
 * Serves the Wordlists table through a content provider. A single-row URI selects by the Updated
 * column, and queries honour a "limit" query parameter. Each method matches the URI and then works
 * through a static helper that onCreate sets, so onCreate must run before any other call. Writes
 * notify the given URI, or for inserts the new item URI, and cursors watch the URI they were
 * opened with.
 */
package com.torvodex.translate.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class PhraseBookProvider extends ContentProvider {

    static String authority = "com.torvodex.translate.wordlists";
    /**
     * Base URI; inserted rows are returned as this URI with the new row id appended.
     */
    public static Uri contentUri = Uri.parse("content://" + authority + "/Wordlists");

    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static, so one helper is shared by every instance of this provider and replaced each time
     * onCreate runs.
     */
    static TranslationDbHelper dbHelper;

    static {
        // Match codes: 2 is the whole table, 1 is a single row whose trailing segment must be
        // digits.
        uriMatcher.addURI(authority, "Wordlists", 2);
        uriMatcher.addURI(authority, "Wordlists/#", 1);
    }

    public PhraseBookProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Every delete notifies with the given URI. A word list's id is its Updated value.
        switch (uriMatcher.match(uri)) {

            case 1:
                // For .../Wordlists/42, getPathSegments().get(1) is "42", giving the clause
                // "Updated=42"; the caller's selection is dropped.
                count = db.delete("Wordlists", "Updated=" + uri.getPathSegments().get(1) ,selectionArgs);
                break;
            case 2:
                count = db.delete("Wordlists", selection ,selectionArgs);
                break;

                // URIs that match neither pattern behave like code 2; a null selection deletes
                // every row.
                default:
                    count = db.delete("Wordlists", selection ,selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {

        // Unmatched URIs get a null MIME type.
        switch (uriMatcher.match(uri)){
            case 1:
                return  "vnd.android.cursor.item/vnd." + authority + ".Wordlists";
            case 2:
                return "vnd.android.cursor.dir/vnd." + authority + ".Wordlists";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The given URI is not consulted. A failed insert returns -1, which fails the positive-id
        // check, so null is returned and nothing is notified.
        long id = db.insert("Wordlists", null, values);
            if (id > 0) {

            Uri _uri = ContentUris.withAppendedId(contentUri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new TranslationDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("Wordlists");

        if (uriMatcher.match(uri) == 1){
            // A single-row URI filters on the Updated column, the table's key and row id.
            queryBuilder.appendWhere("Updated=" + uri.getPathSegments().get(1));
        }

        // For "...?limit=20" this is "20" and becomes the LIMIT clause; without the parameter it
        // is null and the query is unlimited.
        String _limit = uri.getQueryParameter("limit");

        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, _limit);

        // Lets later notifyChange calls on this URI, or beneath it, reach the returned cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)){
            case 1:
               // The Updated clause replaces the caller's selection, while selectionArgs are
               // passed through unchanged.
               count = db.update("Wordlists",values,"Updated=" + uri.getPathSegments().get(1), selectionArgs);
               break;
            default:

                // Covers both the whole-table code and unmatched URIs, using the caller's
                // selection as given.
                count = db.update("Wordlists", values, selection, selectionArgs);

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
