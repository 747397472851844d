package com.alnetia.comic.query;

import java.util.HashMap;

/**
 * One request of a QueryFragment: how its rows join the adapter (mode), where they come from
 * (from) and the adapter's own arguments (params).
 */
public class QueryParam {
    /** The rows replace the adapter's rows. */
    public static final int MODE_RESET = 0;
    /** The rows are added to the adapter's rows. */
    public static final int MODE_APPEND = 1;

    public static final int FROM_NETWORK = 0;
    public static final int FROM_LOCAL = 1;
    /** The local rows are shown first, then the network answer is applied the same way. */
    public static final int FROM_LOACL_THEN_NETWORK = 2;

    public String name;
    public int mode;
    public int from;
    public HashMap<String, Object> params;

    public QueryParam(String name, int mode, int from, HashMap<String, Object> params) {
        this.name = name;
        this.mode = mode;
        this.from = from;
        this.params = params;
    }
}
