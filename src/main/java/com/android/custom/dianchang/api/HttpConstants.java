package com.android.custom.dianchang.api;

/**
 * Named HTTP status codes. Of the 5xx range, only 500, 502, 503 and 504 have constants.
 */
public class HttpConstants
{

    /**
     * Http Code
     */
    /**
     * 404 Error
     */

    public static final int NOT_FOUND = 404;

    /**
     * 403
     */
    public static final int NO_ACCESS = 403;


    /**
     * 408 Request Timeout
     */
    public static final int REQUEST_TIMEOUT = 408;


    /**
     * Server Error < 500 ~ 599 >
     */
    /**
     * 500 Internal Server Error
     */
    public static final int SERVER_ERROR = 500;

    /**
     * 502 Bad Gateway
     */
    public static final int SERVER_ERROR_FAILURE_502 = 502;

    /**
     * 503 Service Unavailable
     */
    public static final int SERVER_ERROR_FAILURE_503 = 503;

    /**
     * 504 Gateway Timeout
     */
    public static final int SERVER_ERROR_FAILURE_504 = 504;

}
