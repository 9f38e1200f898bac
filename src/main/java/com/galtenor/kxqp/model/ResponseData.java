package com.galtenor.kxqp.model;

/** The server's reply: code 1 is success, data its content. */
public class ResponseData<T> {
    public int code;
    /**
     * Null when the reply carries no data field.
     */
    public T data;
}
