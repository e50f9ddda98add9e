/*
 * Turns a successful response into the value the callback receives.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

public abstract class OkBaseParser<T> {

    public abstract T parse(Response response) throws IOException;
}
