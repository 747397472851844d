package com.alnetia.comic.query;

/**
 * The answer of one fetch. data is whatever the adapter's resultToArrayList reads its rows from.
 */
public class QueryResult {
    public boolean success;
    public int code;
    public String message;
    public Object data;

    public QueryResult(boolean success, int code, String message, Object data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
