// Stand-in for Google Play Licensing (LVL): not the real library; the obfuscator a policy is built
// with. The stand-in policy stores nothing, so it obfuscates nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
