// Stand-in for the maker's PenInk fingerprint SDK: not the real library; holds the signal-set
// versions (V_101 matches the stand-in's PenInkClient.getSdkVersion() "1.0.1").
package com.lanrato.peninksdk;

public class Fingerprinter {

    public enum Version {
        V_101
    }
}
