/*
 * Boots MainActivity under Robolectric and runs the main looper until it has no more queued work.
 * It then checks the first message logged under the Unity tag and the platform name the activity
 * reports.
 */
package com.ixvatra.xworld.yijie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startInitialisesTheChannelSdkAndReadsThePlatform() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) throws an index error if nothing was logged under the "Unity" tag.
        assertEquals("EJManager.InitResult(success)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("xiaoyou", activity.GetPlatform());
    }
}
