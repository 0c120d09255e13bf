/*
 * Checks app start. The launcher intent must resolve to FirstActivity. After its welcome fade,
 * FirstActivity must finish and open TabActivity showing MainFragment and the valuation tab's
 * labels.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenronor.view.activitys.FirstActivity;
import com.fenronor.view.activitys.TabActivity;
import com.fenronor.view.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /** The launcher's welcome fade ends in the tab screen on the valuation tab. */
    @Test
    public void launcherFadesIntoValuationTab() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.fenronor");
        assertEquals(FirstActivity.class.getName(),
                context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        // The main looper is paused under Robolectric, so advancing it by four seconds runs the
        // delayed steps of the fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(first.isFinishing());

        TabActivity tab = next(first, TabActivity.class);
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        assertTrue(visibleTexts(tab.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("车辆估价", "估价", "申请", "查询", "更多")));
    }
}
