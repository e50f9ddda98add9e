// Stand-in for the Facebook Android SDK: not the real library; the stand-in logs in the same way
// whatever the behavior.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
