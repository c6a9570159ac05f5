// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError: the failure handed to
// StringRequestListener.onError. A reply with a non-2xx status carries its code and body (detail
// "responseFromServerError"); a request that could not be sent carries code 0 and detail
// "connectionError", with the IOException as cause.
package com.androidnetworking.error;

public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** The server answered with a status outside 200-299. */
    public ANError(int errorCode, String errorBody) {
        super();
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    /** The request could not be sent or its reply could not be read. */
    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = CONNECTION_ERROR;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
