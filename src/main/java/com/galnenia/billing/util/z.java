package com.galnenia.billing.util;

/**
 * The outcome of a billing operation: the service's response code (0 is success) and a message.
 */
public class z {
    public final int a;
    public final String b;

    public z(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
