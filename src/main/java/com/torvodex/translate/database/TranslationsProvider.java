/*
 * Provides content-provider access to the Translations table, addressed either as a whole or by
 * numeric _id. Each method matches the URI, builds a where clause from the id or takes the
 * caller's selection, and runs it through a static helper that onCreate creates. Queries can be
 * capped with a "limit" query parameter. Writes call notifyChange so that cursors registered in
 * query can reload.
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

public class TranslationsProvider extends ContentProvider {

    static String authority = "com.torvodex.translate.translations";
    /**
     * Base URI; item URIs returned from insert are this URI plus the new row id.
     */
    public static Uri contentUri = Uri.parse("content://" + authority + "/Translations");
    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Shared by every instance because it is static; each onCreate replaces it, and no method
     * works before one onCreate has run.
     */
    static TranslationDbHelper dbHelper;
    static {
        // Code 2 addresses the whole table, code 1 a single row; "#" accepts only digits.
        uriMatcher.addURI(authority, "Translations", 2);
        uriMatcher.addURI(authority, "Translations/#", 1);
    }

    public TranslationsProvider() {

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Every delete notifies with the given URI.
        switch (uriMatcher.match(uri)) {

            case 1:
                // For .../Translations/9, getPathSegments().get(1) is "9", so the clause is
                // "_id=9" and any caller selection is ignored.
                count = db.delete("Translations", "_id=" + uri.getPathSegments().get(1) ,selectionArgs);
                break;
            case 2:
                count = db.delete("Translations", selection ,selectionArgs);
                break;

            // Unmatched URIs delete like code 2; a null selection clears the table.
            default:
                count = db.delete("Translations", selection ,selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    @Override
    public String getType(Uri uri) {
        // Returns the item or directory MIME type by match code, and null for anything else.
        switch (uriMatcher.match(uri)){
            case 1:
                return  "vnd.android.cursor.item/vnd." + authority + ".Translations";
            case 2:
                return "vnd.android.cursor.dir/vnd." + authority + ".Translations";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The given URI is not checked. A return of -1 marks a failed insert, which yields null
        // without notifying.
        long id = db.insert("Translations", null, values);
        if (id > 0) {

            // Row id 12 yields .../Translations/12; this is both the returned and the notified
            // URI.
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
        queryBuilder.setTables("Translations");

        if (uriMatcher.match(uri) == 1){
            // Combined with the caller's selection by AND, so extra filters still apply to a
            // single-row query.
            queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
        }

        // "...?limit=5" becomes LIMIT 5; a missing parameter gives null, meaning no limit.
        String _limit = uri.getQueryParameter("limit");

        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, _limit);

        // Registers the cursor on the requested URI so notifyChange on it, or on a row beneath it,
        // triggers a reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)){
            // Every update notifies with the given URI.
            case 1:
                count = db.update("Translations",values,"_id=" + uri.getPathSegments().get(1), selectionArgs);
                break;
            default:

                // Handles both the whole-table code and unmatched URIs with the caller's
                // selection.
                count = db.update("Translations", values, selection, selectionArgs);

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }
}
