/*
 * Key names under which device and install identifiers are attached to ad platforms as public
 * data.
 */
package com.lanrato.riversdk.core.ad;

public class AdParamsKey {
    public static final String GPID = "gpId";

    public static final String ANDROIDID = "androidId";

    public static final String DEVICETYPE = "deviceType";

    public static final String DEVICEMODEL = "deviceModel";

    public static final String APPS = "apps";

    public static final String BRAND = "brand";
}
