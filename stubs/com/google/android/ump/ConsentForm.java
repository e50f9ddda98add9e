// Stand-in for Google UMP (consent): not the real library; holds the listener told when a form is dismissed.
package com.google.android.ump;

public final class ConsentForm {
    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
