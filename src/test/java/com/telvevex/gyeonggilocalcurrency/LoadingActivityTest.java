/*
 * Drives the loading screen on Robolectric's paused main looper, moving virtual time forward to
 * check that the progress bar fills gradually and that the main screen opens only once the bar is
 * full.
 */
package com.telvevex.gyeonggilocalcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void barFillsOverThreeSecondsThenMainScreenOpens() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ProgressBar bar = activity.findViewById(R.id.progressbar);

        // 1500 ms of virtual time is half of the three seconds, so the bar must sit strictly
        // between 30 and 70, and no activity may have been started yet.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue("half way: " + bar.getProgress(), bar.getProgress() > 30 && bar.getProgress() < 70);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Another 1600 ms brings the total to 3100 ms, just past three seconds. By then the bar
        // reads 100, the activity is finishing, and its one started intent names the main screen.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(100, bar.getProgress());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSubActivity.class.getName(), next.getComponent().getClassName());
    }
}
