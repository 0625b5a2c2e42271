package com.melsavio.phone.read.core.manager;

/**
 * Outcome of a reader request or load: a code (1 success, negative errors), a message and the
 * data.
 */
public class BaseResult<T> {
    public int code;
    public String message = "";
    public T data;
    /**
     * The data came over the network with HTTP 200, not from the HTTP cache.
     */
    public boolean fromNetwork = false;
    /**
     * The data may be stored in the reader's object cache.
     */
    public boolean cacheable = false;

    public BaseResult() {
    }
}
