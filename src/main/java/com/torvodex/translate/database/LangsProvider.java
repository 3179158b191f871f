/*
 * Exposes the CurrentUsedLangs table through a content provider that accepts two URI shapes: one
 * for the whole table and one ending in a numeric row id. Each call first matches the URI with the
 * shared UriMatcher. It then reads or writes through the helper created in onCreate, so onCreate
 * must run before any other method. Writes call notifyChange and query cursors watch the URI they
 * were opened with, so open cursors can reload after inserts, updates and deletes.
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

public class LangsProvider extends ContentProvider {

    static String authority = "com.torvodex.translate.langs";
    /**
     * Base URI of the table; insert builds each returned item URI by appending the new row id to
     * this one.
     */
    public static Uri contentUri = Uri.parse("content://" + authority + "/CurrentUsedLangs");
    /**
     * Match codes: 2 is the whole table, 1 is a single row. Because "#" matches only digits, the
     * id segment put into SQL below is always numeric.
     */
    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    TranslationDbHelper dbHelper;

    static {
        uriMatcher.addURI(authority, "CurrentUsedLangs", 2);
        uriMatcher.addURI(authority, "CurrentUsedLangs/#", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Deleting by id replaces any caller selection with "_id=<id>". Both paths notify with the
        // given URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                selection = "_id=" + uri.getPathSegments().get(1);

                count = db.delete("CurrentUsedLangs", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // A URI matching neither pattern also lands here and deletes with the caller's
            // selection; a null selection removes every row.
            default:
                count = db.delete("CurrentUsedLangs", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);

        }

        return count;
    }

    @Override
    public String getType(Uri uri) {

        // Code 1 gives the item MIME type and code 2 the directory type; any other URI yields
        // null.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.item/vnd." + authority + ".CurrentUsedLangs";
            case 2:
                return "vnd.android.cursor.dir/vnd." + authority + ".CurrentUsedLangs";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The URI argument is not checked, so every row goes into CurrentUsedLangs.
        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id means nothing was
        // stored and null is returned.
        long id = db.insert("CurrentUsedLangs", null, values);
        if (id > 0) {

            // Built from contentUri rather than the given URI: row id 7 gives
            // .../CurrentUsedLangs/7, which is also the URI that gets notified.
            Uri _uri = ContentUris.withAppendedId(contentUri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // The helper is held per instance here and must exist before any query or write.
        dbHelper = new TranslationDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("CurrentUsedLangs");

        if (uriMatcher.match(uri) == 1) {
            // SQLiteQueryBuilder ANDs this clause with the caller's selection, so a single-row
            // query still applies extra filters.
            queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the requested URI so later notifyChange calls on it, or on an item
        // URI beneath it, reach the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Every update notifies with the given URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {

            case 1:
                // The id clause replaces the caller's selection, but selectionArgs are still
                // passed through unchanged.
                count = db.update("CurrentUsedLangs", values, "_id=" + uri.getPathSegments().get(1), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                count = db.update("CurrentUsedLangs", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);

        }
        return count;
    }

}
