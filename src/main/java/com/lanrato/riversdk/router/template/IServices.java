/*
 * A class the router hands out as a service; built once and given the application context.
 */
package com.lanrato.riversdk.router.template;

import android.content.Context;

public interface IServices {

    void init(Context context);
}
