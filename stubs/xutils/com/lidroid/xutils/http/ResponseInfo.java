/* Replacement for xUtils 2.x (not served by any registry): the result of a finished request. */
package com.lidroid.xutils.http;

/**
 * Holds only result, without xUtils' status code and headers.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
