/*
 * String error codes for interface checks, grouped by prefix. 50xx are general failures, 100x user
 * and IP checks, 101x password, 102x nonce, timestamp and signature, and 20xx function
 * authorization and data validity. InterfaceAuthorization extends this interface, so its
 * implementations use the constants unqualified.
 */
package com.jalderia.in;

public interface InterfaceErrorCode
{
    public final static String UNKOWN_ERROR = "5000";
    public final static String OTHER_ERROR = "5001";

    public final static String USERNAME_EMPTY = "1001";
    public final static String USER_NOT_EXISTS = "1002";
    public final static String NO_AUTHORIZATION = "1003";
    public final static String IP_ERROR = "1004";
    public final static String USER_INVALID = "1005";

    public final static String PASSEORD_EMPTY = "1011";
    public final static String PASSEORD_ERROR = "1012";

    public final static String NONCE_EMPTY = "1021";
    public final static String TIMESTAMP_EMPTY = "1022";
    public final static String TIMEOUT = "1023";
    public final static String TIMESTAMP_ILLEGAL = "1024";
    public final static String SIGNATURE_EMPTY = "1025";
    public final static String SIGNATURE_ERROR = "1026";

    public final static String NO_AUTH = "2001";
    public final static String FUNCTION_INVALID = "2002";

    public final static String DATA_INVALID = "2011";
}
