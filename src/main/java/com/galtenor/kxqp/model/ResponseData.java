package com.galtenor.kxqp.model;

/**
 * The common envelope of the app server's JSON answers, read with Gson: a result code (1 is
 * success) and the payload of type T.
 */
public class ResponseData<T> {
    public int code;
    public T data;
}
