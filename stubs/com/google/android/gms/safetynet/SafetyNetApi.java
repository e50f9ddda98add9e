// Stand-in for Google Play services SafetyNet: not the real library; holds the attestation answer type.
package com.google.android.gms.safetynet;

public final class SafetyNetApi {
    private SafetyNetApi() {
    }

    public static final class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
