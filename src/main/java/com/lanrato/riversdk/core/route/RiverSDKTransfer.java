/*
 * Maps a platform tag such as "gm99" or "kr37" to the fully qualified name of that channel's API
 * class and its Application class, then builds an instance through ObjectUtil.getObject. Both
 * lookup tables are filled once in the static initializer, before either getter can run, and are
 * only read afterwards. getRiverSDKApi returns the channel object wrapped in RiverSDKApiWrapper,
 * while getRiverSDKApplication returns the channel object as it is. Neither getter returns null:
 * both throw a RuntimeException instead.
 */
package com.lanrato.riversdk.core.route;

import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.api.RiverSDKApiWrapper;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ObjectUtil;

/**
 * 通过反射获取各渠道的 RiverSDK API 和 Application 实现
 */
public class RiverSDKTransfer {

    /**
     * Maps platform tag to API class name. The same eight tags are keys in applicationClassNames,
     * so a tag that resolves one kind of object also resolves the other.
     */
    private static final DataBundle apiClassNames;
    private static final DataBundle applicationClassNames;

    static {
        // The tables must exist before the register methods run, because those methods write
        // straight into these final fields.
        apiClassNames = new DataBundle();
        applicationClassNames = new DataBundle();
        registerApiClasses();
        registerApplicationClasses();
    }

    private static void registerApiClasses(){
        apiClassNames.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        apiClassNames.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        apiClassNames.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        apiClassNames.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        apiClassNames.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        apiClassNames.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        apiClassNames.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        apiClassNames.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");

    }

    private static void registerApplicationClasses(){
        applicationClassNames.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        applicationClassNames.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        applicationClassNames.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        applicationClassNames.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        applicationClassNames.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        applicationClassNames.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        applicationClassNames.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        applicationClassNames.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");

    }

    /**
     * 根据渠道反射获取渠道API 实现
     *
     * @param platformTag  渠道标识
     * @return 经 RiverSDKApiWrapper 包装的渠道API
     */
    public static RiverSDKBaseApi getRiverSDKApi(String platformTag) {
        String className = apiClassNames.getStringData(platformTag);
        Object object = ObjectUtil.getObject(className);
        // Any failure to produce an instance ends here as a RuntimeException whose message carries
        // the class name and the tag; for "jp37" it starts with
        // com.lanrato.riversdk.jp37.JPSDKApi.
        if (object == null ) {
            throw new RuntimeException(className + " RiverSDK:Create " + platformTag + " RiverSDKBaseApi Object Failed");
        }
        // This cast throws ClassCastException if the named class does not implement
        // RiverSDKBaseApi.
        RiverSDKBaseApi riverSDKBaseApi = (RiverSDKBaseApi)object;

        //需要用ApiWrapper 进行包装
        RiverSDKApiWrapper riverSDKApiWrapper = new RiverSDKApiWrapper(riverSDKBaseApi);
        // Callers always receive the wrapper, never the raw channel object.
        return riverSDKApiWrapper;
    }

    /**
     * 反射获取 RiverSDKApplication 实例对象
     * @param platformTag 渠道标识
     */
    public static com.lanrato.riversdk.core.api.BaseApplication getRiverSDKApplication(String platformTag){
        String className = applicationClassNames.getStringData(platformTag);
        Object object = ObjectUtil.getObject(className);
        if (object == null ) {
            throw new RuntimeException(className + " RiverSDK:Create " + platformTag + " Application Object Failed");
        }
        // Unlike the API path, no wrapper is applied here, and a class that is not a
        // BaseApplication fails at this cast.
        BaseApplication application = (BaseApplication)object;
        return application;
    }



}
