/*
 * Keeps a container's transliteration row in step with the ShowTranslit setting, inserting the row
 * as the first child or removing it.
 */
package com.torvodex.translate;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torvodex.translate.model.TranslationItem;
import com.torvodex.translate.pro.R;

public class TranslitViewBuilder
{
    Context context;
    LayoutInflater inflater;

    TranslitViewBuilder(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    void updateTranslitView(LinearLayout container, TranslationItem translation)
    {
        boolean isTranslitSettingsFlag = AppUtils.getSettingFlag(context, "ShowTranslit");

        // Checking whether translit view has already been added as the first child.
        boolean isFlagChanged = (container.getChildAt(0) != null) && (container.getChildAt(0).getId() == R.id.llTranslit);
        // When the setting and the current view already agree, nothing happens, so repeated calls
        // do nothing.
        if (isTranslitSettingsFlag && !isFlagChanged)
            addTranslitView(container, translation);
        else if (!isTranslitSettingsFlag && isFlagChanged)
            container.removeViewAt(0);
    }

    private void addTranslitView(LinearLayout container, TranslationItem translation)
    {
        String strTranslit = translation.getTranslit();
        // An empty transliteration adds no row, so while the setting is on, a later call will try
        // again.
        if (!strTranslit.isEmpty())
        {
            // Inflated without a parent, so the layout_ attributes on the layout's root are
            // ignored, and addView applies the container's default layout parameters.
            LinearLayout transliterationContainer = (LinearLayout) this.inflater.inflate(R.layout.item_translation_translit, null);
            TranslationView.setTranslit(transliterationContainer, strTranslit);
            container.addView(transliterationContainer, 0);
        }
    }

}
