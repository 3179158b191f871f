/*
 * Holds a Listener, which is told about translations to add, optionally at a list position, and a
 * callback typed by the empty Marker interface; both are set through package-private setters.
 */
package com.torvodex.translate;

import com.torvodex.translate.model.TranslationItem;

public class TranslationRequester {
	public Listener listener;
	public Marker callback;

	void setListener(Listener listener) {
		this.listener = listener;
	}

	void setCallback(Marker callback) {
		this.callback = callback;
	}

	interface Marker {

	}

	public interface Listener {

		void addTranslation(TranslationItem item);

		void addNewTranslation(TranslationItem item, int position);
	}
}
