package com.lanrato.riversdk.router.routes;

import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

/**
 * Test service behind the test route "/test/echo"; remembers how it was initialised.
 */
public class EchoService implements IServices {

    public Context initContext;

    public int initCount;

    @Override
    public void init(Context context) {
        initContext = context;
        initCount++;
    }
}
