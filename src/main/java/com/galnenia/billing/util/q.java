package com.galnenia.billing.util;

/**
 * Posted on the task's handler: hands the result and inventory to the task's listener.
 */
class q implements Runnable {
    final InventoryRefreshTask a;
    final z b;
    final A c;

    q(InventoryRefreshTask task, z result, A inventory) {
        this.a = task;
        this.b = result;
        this.c = inventory;
    }

    public void run() {
        a.listener.a(b, c);
    }
}
