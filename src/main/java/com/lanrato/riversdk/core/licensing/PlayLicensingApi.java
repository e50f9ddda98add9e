package com.lanrato.riversdk.core.licensing;

import android.content.Context;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class PlayLicensingApi {
    private LicenseChecker licenseChecker;

    public PlayLicensingApi(Context context, byte[] salt, String licensingKey) {
        final String android_id = SDKInformation.getInstance().getDeviceID();
        final String packageName = SDKInformation.getInstance().getPackageName();
        final ServerManagedPolicy serverManagedPolicy = new ServerManagedPolicy(context,
                new AESObfuscator(salt, packageName, android_id));
        licenseChecker = new LicenseChecker(context, serverManagedPolicy, licensingKey);
    }

    public void checkAcess(final LicenseResultCallback callback) {
        // With a null callback no licensing request is started at all.
        if (callback == null) {
            return;
        }

        licenseChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int paramInt) {
                callback.allow(paramInt);
            }

            @Override
            public void applicationError(int i) {
                callback.applicationError(i);
            }

            @Override
            public void dontAllow(int paramInt) {
                callback.dontAllow(paramInt);
            }
        });
    }
}
