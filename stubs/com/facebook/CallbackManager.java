// Stand-in for the Facebook Android SDK: not the real library. The stand-in opens no Facebook
// activity, so no result ever comes back through onActivityResult: LoginManager and the dialogs
// answer their callbacks themselves. onActivityResult only says that the result was not one of its.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
