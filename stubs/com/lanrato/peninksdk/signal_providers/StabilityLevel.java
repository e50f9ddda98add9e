// Stand-in for the maker's PenInk fingerprint SDK: not the real library; how stable the inputs of
// a client fingerprint must be (the stand-in uses only stable device properties).
package com.lanrato.peninksdk.signal_providers;

public enum StabilityLevel {
    STABLE
}
