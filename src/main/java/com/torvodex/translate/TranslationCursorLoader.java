/*
 * Loads, through the translations content provider, the rows whose Translation or Original column
 * contains the query text.
 */
package com.torvodex.translate;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import com.torvodex.translate.database.TranslationsProvider;

public class TranslationCursorLoader extends CursorLoader
{
    String query;
    Context context;

    TranslationCursorLoader(String query, Context context)
    {
        super(context);
        this.query = query;
        this.context = context;
    }

    Cursor queryTranslations(String query)
    {
        Cursor queryCursor = null;
        // An empty query yields a null cursor rather than all rows.
        if (!query.isEmpty())
        {
            // Double quotes inside the quoted pattern are escaped so the text cannot end the literal
            String escapedQuery = query.replace("\"", "\"\"");
            // Query 5"x gives Translation LIKE "%5""x%" OR Original LIKE "%5""x%".
            queryCursor = context.getContentResolver().query(TranslationsProvider.contentUri, null, "Translation LIKE "+"\"%"+escapedQuery+"%\""+" OR "+"Original LIKE "+"\"%"+escapedQuery+"%\"", null, null);
        }
        return queryCursor;
    }

    @Override
    public Cursor loadInBackground()
    {
        return queryTranslations(this.query);
    }

}
