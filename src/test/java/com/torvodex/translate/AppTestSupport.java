package com.torvodex.translate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.TranslateStubServer;

/** Shared steps of the tests and the start: the stub server, the main looper and started services. */
public final class AppTestSupport {

    /**
     * Shared by every test in the JVM, so only the first startStub call starts a server.
     */
    static TranslateStubServer server;

    /** Starts the stub translation server once, points the app's translate.host setting at it, and starts with fresh broadcasts. */
    public static TranslateStubServer startStub() {
        freshBroadcasts();
        // Later calls reuse the running server instead of starting another.
        if (server == null) server = TranslateStubServer.start(0);
        // Set on every call, also when the server is reused.
        System.setProperty("translate.host", server.baseUrl());
        // Resets a switch an earlier test may have left on the shared server.
        TranslateStubServer.setFormEndpointEmpty(false);
        return server;
    }

    /**
     * LocalBroadcastManager keeps one instance for the whole test JVM, with the receivers of the
     * earlier tests' activities, which were never paused: each test starts with a new one.
     */
    public static void freshBroadcasts() {
        try {
            // The field is found by its type, not its name; setting the static field to null makes
            // the next getInstance build a new manager without old receivers.
            for (Field field : LocalBroadcastManager.class.getDeclaredFields()) {
                if (field.getType() == LocalBroadcastManager.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock and frames, until the condition holds; the app's own threads run meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 15 seconds; the condition is checked after each 20 ms looper step.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the main looper's own clock by 20 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                // Real sleep, because the looper's clock does not give the app's background
                // threads any time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric records started services instead of running them: runs each one, as the system would. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        // Repeats until the queue is empty, so services started by a service run here are also
        // run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Start ids count from 1; the returned count is the number of services run.
                Robolectric.buildService(type, intent).create().startCommand(0, ++count);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped with all its children, and so are empty texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    private AppTestSupport() {
    }
}
