package com.torvodex.translate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stub translation server, points the app at it, launches
 * MainActivity in Robolectric, its host, and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppTestSupport.startStub();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> true);
        System.out.println("MainActivity shows:");
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
