// Stand-in for Google Sign-In: not the real library; records the server client id a sign-in asks an
// ID token and a server auth code for (the profile scope and e-mail are always granted).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

    private final String idTokenClientId;
    private final String serverAuthCodeClientId;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    /** Server client id an ID token is asked for, or null. */
    public String getIdTokenClientId() {
        return idTokenClientId;
    }

    /** Server client id a server auth code is asked for, or null. */
    public String getServerAuthCodeClientId() {
        return serverAuthCodeClientId;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId);
        }
    }
}
