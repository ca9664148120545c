package com.galnenia.billing.util;

/**
 * Receives the result and the inventory of a refresh (inventory null on failure).
 */
public interface y {
    void a(z result, A inventory);
}
