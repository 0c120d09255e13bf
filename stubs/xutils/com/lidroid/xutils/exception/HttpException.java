/* Replacement for xUtils 2.x (not served by any registry): a failed request. */
package com.lidroid.xutils.exception;

/**
 * Only a message; xUtils also keeps an exception code.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
