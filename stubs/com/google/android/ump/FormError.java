// Stand-in for Google UMP (consent): not the real library; a consent form error (the stand-ins
// never report one).
package com.google.android.ump;

public final class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
