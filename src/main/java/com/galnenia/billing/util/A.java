package com.galnenia.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inventory: the products the user owns, and the details of the products that were asked for.
 */
public class A {
    public final List<String> a = new ArrayList<String>();
    public final Map<String, String> b = new HashMap<String, String>();
}
