// Stand-in for the Facebook Android SDK: not the real library; the error of a GraphResponse that
// the stand-in GraphRequest could not answer.
package com.facebook;

public final class FacebookRequestError {
    private final int httpStatus;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int httpStatus, int errorCode, String errorType, String errorMessage) {
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + httpStatus + ", errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
