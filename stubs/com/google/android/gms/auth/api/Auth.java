// Stand-in for Google Sign-In (Auth API): not the real library. The sign-in "screen" is the intent
// getSignInIntent returns: it carries what the sign-in asked for, and handing that same intent back
// as the activity result (e.g. under Robolectric shadowOf(activity).receiveResult(intent,
// Activity.RESULT_OK, intent)) signs in this device's one account:
//   account id       = name-based UUID of "google-account:" + package name
//   ID token         = "idtoken:" + server client id + ":" + account id   (if requestIdToken was asked)
//   server auth code = "authcode:" + server client id + ":" + account id  (if requestServerAuthCode was asked)
// A result intent without those extras (e.g. the screen was closed) is a failed sign-in, status
// 12501. signOut always succeeds.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Auth {
    /** Marks the sign-in options given to GoogleApiClient.Builder.addApi. */
    public static final Object GOOGLE_SIGN_IN_API = new Object();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        static final String EXTRA_PACKAGE = "stand_in.sign_in.package";
        static final String EXTRA_ID_TOKEN_CLIENT_ID = "stand_in.sign_in.id_token_client_id";
        static final String EXTRA_AUTH_CODE_CLIENT_ID = "stand_in.sign_in.auth_code_client_id";
        static final int SIGN_IN_CANCELLED = 12501;

        private GoogleSignInApi() {
        }

        public static Intent getSignInIntent(GoogleApiClient client) {
            String packageName = client.getContext().getPackageName();
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.setPackage(packageName);
            intent.putExtra(EXTRA_PACKAGE, packageName);
            GoogleSignInOptions options = client.getSignInOptions();
            if (options != null) {
                intent.putExtra(EXTRA_ID_TOKEN_CLIENT_ID, options.getIdTokenClientId());
                intent.putExtra(EXTRA_AUTH_CODE_CLIENT_ID, options.getServerAuthCodeClientId());
            }
            return intent;
        }

        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String packageName = data == null ? null : data.getStringExtra(EXTRA_PACKAGE);
            if (packageName == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            String accountId = UUID.nameUUIDFromBytes(
                    ("google-account:" + packageName).getBytes(StandardCharsets.UTF_8)).toString();
            String idTokenClientId = data.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
            String authCodeClientId = data.getStringExtra(EXTRA_AUTH_CODE_CLIENT_ID);
            String idToken = idTokenClientId == null ? null : "idtoken:" + idTokenClientId + ":" + accountId;
            String authCode = authCodeClientId == null ? null : "authcode:" + authCodeClientId + ":" + accountId;
            return new GoogleSignInResult(new GoogleSignInAccount(accountId, idToken, authCode), new Status(0));
        }

        public static PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0));
        }
    }
}
