/*
 * Runs the inventory refresh started through l.a and InventoryRefreshTask under Robolectric and
 * checks what the y listener receives. The listener stores the z and A it is given plus the thread
 * it runs on, and awaitResult polls until a result arrives, running the main looper each round so
 * that results posted there get delivered.
 */
package com.galnenia.billing.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InventoryRefreshTaskTest {
    private z result;
    private A inventory;
    private Thread thread;

    private final y listener = new y() {
        public void a(z r, A inv) {
            result = r;
            inventory = inv;
            thread = Thread.currentThread();
        }
    };

    /**
     * Gives up after 100 rounds of 20 ms, about two seconds, without failing; the asserts that
     * follow then report the missing result.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void refreshPostsSuccessAndEmptyInventoryOnCallersThread() throws Exception {
        new l(RuntimeEnvironment.getApplication(), IInAppBillingService.DEFAULT).a(true, Collections.singletonList("gem_pack"), null, listener);
        awaitResult();
        assertEquals(0, result.a);
        assertTrue(inventory.a.isEmpty());
        assertTrue(inventory.b.isEmpty());
        // The listener ran on the main looper's thread, the same thread the refresh was started
        // from here.
        assertSame(Looper.getMainLooper().getThread(), thread);
    }

    @Test
    public void failingQueryDeliversTheExceptionsResult() throws Exception {
        IInAppBillingService failing = new IInAppBillingService() {
            public List<String> getPurchases(String packageName, boolean subscriptions) throws RemoteException {
                throw new RemoteException("service died");
            }

            public Map<String, String> getSkuDetails(String packageName, boolean subscriptions, List<String> skus) {
                return Collections.emptyMap();
            }
        };
        l helper = new l(RuntimeEnvironment.getApplication(), failing);
        helper.a(false, null, null, listener);
        awaitResult();
        // getPurchases throws RemoteException, so the listener gets -1001 and no inventory.
        assertEquals(-1001, result.a);
        assertNull(inventory);
        // c() ended the first operation, so another may start
        result = null;
        helper.a(false, null, null, listener);
        awaitResult();
        assertNotNull(result);
    }

    @Test
    public void nothingIsPostedOnceTheHelperIsDisposed() {
        l helper = new l(RuntimeEnvironment.getApplication(), IInAppBillingService.DEFAULT);
        // d is set before the task runs directly with a main-looper Handler; idling then delivers
        // nothing to the listener.
        helper.d = true;
        new InventoryRefreshTask(helper, false, null, null, listener, new Handler(Looper.getMainLooper())).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
    }
}
