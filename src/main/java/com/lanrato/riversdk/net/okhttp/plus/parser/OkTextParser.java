/*
 * Gives the response body as text.
 */
package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkTextParser extends OkBaseParser<String> {

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body gives "". body.string() reads the whole body into memory and decodes it
        // with the Content-Type charset, or UTF-8.
        return body == null ? "" : body.string();
    }
}
