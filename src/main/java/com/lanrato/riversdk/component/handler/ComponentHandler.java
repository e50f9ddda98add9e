/*
 * A platform component (purchase, auth or social handler) that the router builds as a service:
 * it has a name and is given the application context once.
 */
package com.lanrato.riversdk.component.handler;

import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

public interface ComponentHandler extends IServices {

    String getName();

    @Override
    void init(Context context);
}
