/*
 * Robolectric check that a freshly set-up MainActivity shows a text input, a button labelled
 * Translate and a visible empty-history view.
 */
package com.torvodex.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvodex.translate.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithInputTranslateButtonAndEmptyHistory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> true);

        assertTrue(activity.findViewById(R.id.etInput) instanceof EditText);
        assertEquals("Translate", ((Button) activity.findViewById(R.id.btnTranslate)).getText().toString());
        // With nothing translated yet in the test app, tvEmpty is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }
}
