// Stand-in for the Facebook Android SDK: not the real library; a login error (LoginManager gives it
// when the SDK was not initialized or has no app id).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
