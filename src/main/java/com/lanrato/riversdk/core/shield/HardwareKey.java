package com.lanrato.riversdk.core.shield;

/**
 *
 * @Description: Device information Key
 */
public class HardwareKey {

    /**
     * 设备信息字段key
     */
    public static final String PHONE_BRAND = "phoneBrand"; //| phoneBrand | 是 | string | 是 | 手机品牌 |
    public static final String PHONE_MODEL = "phoneModel"; //| phoneModel | 是 | string | 是 | 手机型号 |
    public static final String PHONE_TABLET = "phoneTablet";//| phoneTablet | 是 | string | 否 | 手机／平板 |
    public static final String CPU_NAME = "cpuName";//| cpuName | 是 | string | 是 | 处理器名称 |
    public static final String CPU_NUM = "cpuNum";//| cpuNum | 是 | string | 是 | 核数 |
    public static final String CPU_ARCHITECTURE = "cpuArchitecture";//| cpuArchitecture | 是 | string | 是 | CPU架构 |
    public static final String MEMORY = "memory";//| memory | 是 | string | 是 | 内存 |
    public static final String STORAGE = "storage";//| storage | 是 | string | 是 | 总存储空间 |
    public static final String AVAILABLE_STORAGE = "availableStorage";//| availableStorage | 是 | string | 是 | 可用存储空间 |
    public static final String BATTERY = "battery";//| battery | 是 | string | 是 | 电池信息 |
    public static final String GRAPHICS_CARD = "graphicsCard";//| graphicsCard | 是 | string | 是 | 显卡 |
    public static final String OPENGL = "openGL";//| openGL | 是 | string | 是 |
    public static final String REFRESH_RATE = "refreshRate";//| refreshRate | 是 | string | 否 | 刷新率 |
    public static final String SCREEN_SIZE = "screenSize";//| screenSize | 是 | string | 是 | 屏幕尺寸 |
    public static final String RATIO = "ratio";//| ratio | 是 | string | 是 | 分辨率 |
    public static final String DPI = "dpi";//| dpi | 是 | string | 否 | 像素密度 |

    public static final String DEVICE_SENSOR = "deviceSensor";//| deviceSensor | 是 | string | 是 | 设备传感器信息 |
    public static final String WEB_VIEW = "webview";//| webview | 否 | string | 是 | webview版本信息 |
    public static final String GMS = "gms";//| gms | 是 | string | 是 |  Google Play 服务版本|
    public static final String SYSTEM_VERSION = "systemVersion";//| systemVersion | 是 | string | 是 | 系统版本 |
    public static final String USER_AGENT = "userAgent";///| useragent | 否 | string | 是 | 浏览器的用户代理信息 |
    public static final String LANGUAGE = "language";//| language | 否 | string | 是 | 系统语言 |
    public static final String DRM_ID = "drmID";//| drmID | 否 | string | 是 | widevine_DRM_ID |
    public static final String AREA = "area";//| area(terrority) | 否 | string | 是 | 地区 |
    public static final String TIMEZONE = "timeZone";//| timezone | 否 | string | 是 | 时区 |
    public static final String OPERATOR = "operator";//| categories | 否 | string | 是 | 网络提供商 |

    public static final String ATT = "att";//| att | 否 | string | 是 | 是否允许追踪|
    public static final String WIFI = "wifi";//| wifi | 是 | string | 是 | wifi网络情况|
    public static final String IS_EMULATOR = "isEmulator";//| isEmulator | 是 | string | 是 | 是否是模拟器|
    public static final String DEBUG_MODE = "debugMode";//| debugMode | 是 | string | 是 | 是否处于调试模式|
    public static final String CONNECT_USB = "connectUsb";//| connectUsb | 是 | string | 是 | 是否连接USB|
    public static final String IS_ROOT = "isRoot";//| isRoot | 是 | string | 是 | 是否已null/"手机root||已越狱"|
    public static final String INSTALL_UNIQUE_ID = "installUniqueID";//| installUniqueID | 否 | string | 是 | 账号uniqueID|
    public static final String DEVICE_UNIQUE_ID = "deviceUniqueID";//| deviceUniqueID | 是 | string | 否 |设备唯一标识|
    public static final String DEVICE_LEGALITY = "deviceLegality";//| deviceLegality | 是 | string | 是 | 设备合法性
    public static final String VERSION_NUM = "versionNum";//| versionNum | 是 | string | 是 | 内部版本名D|
    public static final String INSTALL_SOURCE = "installSource";//| installSource | 是 | string | 是 | 安装渠道|
    public static final String INSTALL_TIME = "installTime";//| installTime | 是 | string | 是 | 安装时间|

    public static final String FIREBASE_INSTANCE_ID = "firebaseInstanceId";// firebase 实例ID

    public static final String NONCE = "nonce";
    public static final String INTEGRITY_TOKEN = "integrityToken";//Play Integrity 令牌
    public static final String CARRIER = "carrier";
    public static final String PACKAGE_INTEGRITY ="packageIntegrity";
    public static final String APP_OWNER = "appOwner";
}
