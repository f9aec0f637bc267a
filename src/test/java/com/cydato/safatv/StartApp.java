/*
 * Builds MainActivity, pumps the main looper while the fragment's dialog shows, then walks the
 * activity window and each dialog still showing depth first. A JUnit run with no assertions, it
 * fails only on an exception, such as an unreadable feed file.
 */
package com.cydato.safatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app: launches MainActivity under Robolectric, lets it load for up to 20 seconds and
 * prints the text that its screen and open dialogs show. With -Dfeed=PATH, TestServer answers the
 * feed's host with that JSON file first. Not a test; run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dfeed=feed.json]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String feed = System.getProperty("feed");
        if (feed != null)
            TestServer.reset(new String(Files.readAllBytes(Paths.get(feed)), "UTF-8"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast expects an AfghanFragment in android.R.id.content; its dialog field tells when
        // loading ended.
        AfghanFragment fragment = (AfghanFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        long end = System.currentTimeMillis() + 20000;
        // idleFor moves the looper clock 100 ms on so delayed tasks run, and the sleep gives
        // network threads real time; after 20 seconds it prints whatever shows.
        while (fragment.dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== MainActivity");
        print(activity.getWindow().getDecorView());
        // getShownDialogs also lists dismissed dialogs, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView());
            }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with all its children; buttons are TextViews, so their
        // labels print too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
