/*
 * Binds rows from a database cursor to a search item layout. Each row shows the original and
 * translated text, and each of the two text views carries its language code as a tag for code that
 * reads the row later.
 */
package com.torvodex.translate.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvodex.translate.pro.R;

public class WordlistCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	Cursor cursor;
	Context context;

	public WordlistCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		cursor = c;
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		LinearLayout ll = (LinearLayout) view;
		// Columns are looked up by name on every bind. getColumnIndex returns -1 when the cursor
		// has no column of that name.
		int originalIndex = cursor.getColumnIndex("Original");
		int translationIndex = cursor.getColumnIndex("Translation");
		int langFromIndex = cursor.getColumnIndex("LangFrom");
		int langToIndex = cursor.getColumnIndex("LangTo");

		TextView tv1 = (TextView) ll.findViewById(R.id.tvOriginal);
		tv1.setText(cursor.getString(originalIndex));
		// The source language is kept on the original text view and the target language on the
		// translation view.
		tv1.setTag(cursor.getString(langFromIndex));

		TextView tv2 = (TextView) ll.findViewById(R.id.tvTranslation);
		tv2.setText(cursor.getString(translationIndex));
		tv2.setTag(cursor.getString(langToIndex));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout is inflated with no parent, and bindView casts the view to LinearLayout, so
		// the layout's root must be a LinearLayout.
		View view = inflater.inflate(R.layout.item_search, null);

		return view;
	}

}
