/*
 * Integer result codes handed to web-service listeners; 0 is success, the small values name
 * failures, 10000 marks a reply that failed to parse and 20000 a Volley request failure.
 */
package com.weltefen.digital.vwt.wshandler;

public class WSErrorCode {
    public static final int ERR_SUCCESS                 = 0;
    public static final int ERR_UNKNOWN                 = 1;
    public static final int ERR_EMPTY_VALUE             = 2;
    public static final int ERR_MISSING_ARGUMENT        = 3;
    public static final int ERR_RECORD_NOT_FOUND        = 4;

    public static final int ERR_WRONG_USER_PWD          = 10;

    public static final int ERR_REGISTER_DUPLICATE_EMAIL= 20;

    public static final int ERR_INVALID_JSON            = 10000;
    public static final int ERR_NETWORK_ERROR           = 20000;
}
