/*
 * Boots the launcher activity under Robolectric, runs the main looper past its delay, and prints
 * the texts the tab screen shows.
 */
package com.fenronor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenronor.view.activitys.FirstActivity;
import com.fenronor.view.activitys.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start under Robolectric (README): the launcher, its 3 s fade, then what the tab screen
 * shows. Run with mvn test -Dtest=AppStart; not part of the test suite.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        // Idling runs the work posted for the next 4 s, which covers the launcher's fade before
        // the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TabActivity tab = next(first, TabActivity.class);
        System.out.println("== " + tab.getClass().getSimpleName() + " shows:");
        // The texts go to standard out for reading; the test makes no assertions.
        for (String text : visibleTexts(tab.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
