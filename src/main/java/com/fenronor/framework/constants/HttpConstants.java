/*
 * Holds lowercase HTTP header names for cache control and expiry.
 */
package com.fenronor.framework.constants;

/**
 * 用于Http协议传输数据的常量类
 *
 */
public class HttpConstants {

    public static final String CACHE_CONTROL = "cache-control";

    public static final String EXPIRES = "expires";
}
