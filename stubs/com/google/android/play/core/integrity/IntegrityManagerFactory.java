// Stand-in for Play Integrity: not the real library; hands out the stand-in integrity manager.
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context);
    }
}
