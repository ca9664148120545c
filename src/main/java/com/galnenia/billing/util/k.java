package com.galnenia.billing.util;

/**
 * Thrown by l when the billing service fails; carries the failed result.
 */
public class k extends Exception {
    private final z a;

    public k(z result) {
        super(result.b);
        this.a = result;
    }

    public z a() {
        return a;
    }
}
