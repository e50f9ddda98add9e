// Stand-in for the Facebook Android SDK: not the real library; the method of a GraphRequest.
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
