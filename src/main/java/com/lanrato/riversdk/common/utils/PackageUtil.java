/*
 * Reads facts about the running app and other installed packages from PackageManager: version,
 * install source and time, icon, label, meta-data, launcher activity and signing-certificate
 * digests. Every lookup goes through getPackageInfo or getApplicationInfo, which pick the flag
 * overload that suits the device's API level. Failures are swallowed and turned into fixed
 * fallbacks such as "", "-1", "unknown", "Unknown", 0 or null, so callers must check those values
 * rather than catch exceptions. The fingerprint helpers (getMD5, getSHA1, getSHA256) run through
 * getSignInfo and getSignatureFingerprint. isAppInstalled falls back to probing the target
 * package's storage directories, ending with a shell stat, which must run off the main thread.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Base64;

import com.android.apksig.ApkVerifier;
import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 包信息相关的工具类
 * <p/>
 */
public class PackageUtil {

    public final static String TAG = "PackageUtil";

    /**
     * Algorithm names passed to MessageDigest.getInstance through getSignInfo; a name the provider
     * rejects yields "error!" entries, not an exception.
     */
    private static final String MD5_ALGORITHM = "MD5";
    private static final String SHA1_ALGORITHM = "SHA1";
    private static final String SHA256_ALGORITHM = "SHA256";

    /**
     * Uppercase lookup table indexed by a 4-bit value (0..15), so bytesToHex always emits capital
     * letters.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two uppercase hex characters with no separator; masking with 0xFF first
     * keeps negative bytes in 0..255. Example: {0x0A, -1} gives 0x0A -> '0','A' and 255 -> 15,15
     * -> 'F','F', so the result is "0AFF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            int byteValue = bytes[i] & 0xFF;
            buf[2 * i] = HEX_DIGITS[byteValue >>> 4];
            buf[2 * i + 1] = HEX_DIGITS[byteValue & 0xF];
        }
        return new String(buf);
    }


    /**
     * From API 33 the PackageInfoFlags overload is used and the int overload below it otherwise;
     * both throw NameNotFoundException when the package is absent or not visible to this app, and
     * callers rely on that to choose their fallback.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flag)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flag));
        } else {
            packageInfo = pm.getPackageInfo(packageName, flag);
        }
        return packageInfo;
    }

    /**
     * 检查组件 是否存在
     *
     * @param context
     * @param intent  intent中需要包含 {@link Intent#setPackage(String)}
     *
     * @return
     */
    public static boolean checkPkgByActivityIntent(Context context, Intent intent) {
        // Returns true as soon as at least one activity resolves for the intent; null arguments
        // and any exception from PackageManager give false.
        if (context == null || intent == null) {
            return false;
        }

        try {

            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, i.e. those an
            // implicit startActivity could actually reach.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);


            // The loop only logs each matching package; the answer depends solely on the list
            // being non-empty.
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                for (ResolveInfo info : resolveInfoList) {

                    LogHelper.d(TAG, "checkPkgByActivityIntent: pkgName = " + info.activityInfo.packageName);

                }

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查组件 是否存在
     *
     * @param context
     * @param intent  intent中需要包含 {@link Intent#setPackage(String)}
     *
     * @return
     */
    public static boolean checkPkgByReceiverIntent(Context context, Intent intent) {
        // Same contract as checkPkgByActivityIntent but for broadcast receivers, with flags 0 so
        // no category filter applies.
        if (context == null || intent == null) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0);


            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {

                for (ResolveInfo info : resolveInfoList) {

                    LogHelper.d(TAG, "checkPkgByReceiverIntent: pkgName = " + info.resolvePackageName);

                }

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Below Android R the installer name comes from getInstallerPackageName, from R on from
     * InstallSourceInfo; a null installer or a missing package both end as the text "unknown".
     */
    public static String getAppInstallSource(Context context) {
        String installSource = null;
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            installSource = pm.getInstallerPackageName(context.getPackageName());
        } else {
            try {
                //与getInstallerPackageName方法效果一样
                InstallSourceInfo installSourceInfo = pm.getInstallSourceInfo(context.getPackageName());
                installSource = installSourceInfo.getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                //do nothing
            }

        }
        return installSource == null ? "unknown" : installSource;
    }


    /**
     * 获取游戏的安装时间
     * Get the installation time of the game
     *
     * @return
     */
    public static String getAppInstallTime(Context context) {
        // Returns firstInstallTime (milliseconds since the epoch) as a decimal string, or "" when
        // the lookup throws.
        String installTime = "";
        try {
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
            installTime = String.valueOf(packageInfo.firstInstallTime);
            return installTime;
        } catch (Exception e) {

        }
        return installTime;
    }

    /**
     * 获取游戏当前安装包的签名信息
     * Get signature of installation package
     *
     * @return
     */
    public static String getAppSignature(Context context) {

        // Uses only the first entry of the signatures array, rendered by toCharsString; "" when
        // there are no signatures or the lookup fails.
        String signature = "";
        try {

            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs != null && signs.length > 0) {
                Signature sign = signs[0];
                signature = sign.toCharsString();//签名为十六进制字符串
            }
        } catch (Exception e) {

        }
        return signature;
    }

    /**
     * The return value tells three cases apart: null for a null context, an empty key or a key
     * absent from a non-empty bundle; "" when the app has no meta-data or its info cannot be read;
     * otherwise the stored value with its original type (Integer, Boolean, String and so on).
     */
    public static Object getApplicationMetaData(Context context, String key) {
        Object obj = null;

        if (context == null || StringVerifyUtil.isEmpty(key)) {
            return obj;
        }

        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = appContext.getPackageManager().
                    getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle bundle = appInfo.metaData;
            // An empty or null bundle is reported as "" rather than null, so a caller cannot tell
            // "no meta-data at all" from a key whose value is "".
            if (bundle != null && !bundle.isEmpty()) {

                if (bundle.containsKey(key)) {
                    obj = bundle.get(key);
                }

            } else {
                obj = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getApplicationMetaData error = ", e);
            obj = "";
        }

        return obj;
    }


    /**
     * 获取GPS服务版本信息
     * <p/>
     * Get the GPS version information
     */
    public static String getGooglePlayServicesVersion(Context context) {
        // Reports the versionName of com.google.android.gms, or "" when that package is not
        // installed or not visible.
        String version = "";
        try {

            final String googlePlayServicesPkgName = "com.google.android.gms";

            PackageInfo packageInfo = getPackageInfo(context, googlePlayServicesPkgName, 0);

            version = packageInfo.versionName;

            return version;

        } catch (Exception e) {
            //do nothing

        }
        return version;
    }

    /**
     * 获取Google Play Store版本信息
     * Get the Google Play Store version information
     */
    public static String getGooglePlayStoreVersion(Context context) {
        // Reports the versionName of com.android.vending, or "" when that package is not installed
        // or not visible.
        String version = "";
        try {

            final String googlePlayStorePkgName = "com.android.vending";

            PackageInfo packageInfo = getPackageInfo(context, googlePlayStorePkgName, 0);
            version = packageInfo.versionName;
            return version;
        } catch (Exception e) {
            //do nothing

        }
        return version;
    }


    /**
     * Hashes every signer certificate into one SHA-256 digest, so a multi-signer app gets one
     * combined value, not one per signer; "Unknown" when no signatures are available or hashing
     * fails.
     */
    public static String getHexSignatureSHA256ByAPI(Context context) {


        Signature[] signs = getSignatures(context, context.getPackageName());

        String resultSign = "Unknown";
        if (signs == null || signs.length <= 0) {

            return resultSign;

        }


        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-256");
            // Update order follows the signatures array, and a different order would give a
            // different digest.
            for (Signature sig : signs) {
                byte[] chunk = sig.toByteArray();
                md.update(chunk);
            }

            byte[] sha256Bytes = md.digest();

            // Output is 64 uppercase hex characters (32 digest bytes, two characters each) with no
            // separators.
            resultSign = bytesToHex(sha256Bytes);


        } catch (Exception e) {
            e.printStackTrace();
            resultSign = "Unknown";

        }

        return resultSign;
    }


    /**
     * Reads the installed APK file at sourceDir and verifies it with ApkVerifier instead of asking
     * PackageManager; "Unknown" is returned when verification does not succeed, when no
     * certificate list has entries, or on any exception.
     */
    public static String getHexSignatureSHA256ByPath(Context context) {
        String resultSign = "Unknown";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            File target = new File(appInfo.sourceDir);

            // The builder takes the APK file, and the verifier it builds produces the
            // verification result.
            ApkVerifier.Builder apkVerifyBuilder = new ApkVerifier.Builder(target);

            //获取结果
            ApkVerifier.Result apkVerifyResult = apkVerifyBuilder.build().verify();

            // Only a verified result goes on to hashing; otherwise each error is logged and
            // "Unknown" is returned.
            if (apkVerifyResult.isVerified()) {

            } else {
                //未校验成功，无法获取签名

                for (ApkVerifier.IssueWithParams error : apkVerifyResult.getErrors()) {

                    LogHelper.e("PackageUtil", "APK is not verified" + "，error message：" + error.toString());

                }

                return resultSign;
            }


            // One digest instance serves whichever list is picked; since every branch returns
            // after digest(), it is never reused after being reset.
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");

            // 依次尝试各组签名者，取第一组非空的证书计算摘要
            if (!apkVerifyResult.getV3SchemeSigners().isEmpty()) {

                for (ApkVerifier.Result.V3SchemeSignerInfo sig : apkVerifyResult.getV3SchemeSigners()) {


                    Certificate cert = sig.getCertificate();

                    // Only X.509 certificates feed the digest; if a list has entries but none
                    // qualify, the returned hex is the SHA-256 of empty input, not "Unknown".
                    if (cert != null && "X.509".equals(cert.getType())) {
                        byte[] encodedCert = sig.getCertificate().getEncoded();
                        sha256Digest.update(encodedCert);
                    }
                }

                // Returning here means the v2 and v1 signer lists are never consulted once the v3
                // list has entries.
                resultSign = bytesToHex(sha256Digest.digest());


                return resultSign;
            }

            // Reached only when the v3 list is empty; the v2 and then the v1 lists are tried the
            // same way.
            if (!apkVerifyResult.getV2SchemeSigners().isEmpty()) {

                for (ApkVerifier.Result.V2SchemeSignerInfo sig : apkVerifyResult.getV2SchemeSigners()) {


                    Certificate cert = sig.getCertificate();

                    if (cert != null && "X.509".equals(cert.getType())) {
                        byte[] encodedCert = sig.getCertificate().getEncoded();
                        sha256Digest.update(encodedCert);
                    }
                }

                resultSign = bytesToHex(sha256Digest.digest());


                return resultSign;
            }

            if (!apkVerifyResult.getV1SchemeSigners().isEmpty()) {

                for (ApkVerifier.Result.V1SchemeSignerInfo sig : apkVerifyResult.getV1SchemeSigners()) {


                    Certificate cert = sig.getCertificate();

                    if (cert != null && "X.509".equals(cert.getType())) {
                        byte[] encodedCert = sig.getCertificate().getEncoded();
                        sha256Digest.update(encodedCert);
                    }
                }

                resultSign = bytesToHex(sha256Digest.digest());


                return resultSign;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when the APK verifies but the v3, v2 and v1 signer lists are all empty, so
        // "Unknown" covers that case too.
        return resultSign;
    }

    /**
     * 获取游戏的icon
     * Get the resource ID and you get the icon
     *
     * @return
     */

    public static int getIconResID(Context context) {
        // Returns the manifest icon resource id, or 0 when the lookup fails; 0 is also what an app
        // without an icon resource has.
        int iconResID = 0;

        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = getApplicationInfo(appContext, appContext.getPackageName(), 0);
            iconResID = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return iconResID;
    }

    /**
     * Hashes the first signature with SHA-1 and Base64-encodes the digest; the break makes the
     * loop run once at most, and "" is returned when the package lookup or the digest algorithm
     * fails.
     */
    public static String getKeyHash(Context context) {
        String keyHashStr = "";

        try {
            Context appContext = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfo(appContext, appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {

                signature = packageInfo.signatures[0];
                MessageDigest sha;
                // "SHA" is the standard Java alias for SHA-1, so the digest is 20 bytes.
                sha = MessageDigest.getInstance("SHA");

                sha.update(signature.toByteArray());

                // Base64.DEFAULT wraps output with a trailing newline, so the result ends with a
                // line break; callers comparing it must trim.
                keyHashStr = Base64.encodeToString(sha.digest(), Base64.DEFAULT);

                break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHashStr;
    }


    /**
     * 取得默认启动的activity
     * Get the default start activity
     *
     * @return
     */
    public static final String getLauncherActivity(Context context) {
        // Queries every MAIN/LAUNCHER activity on the device, sorts them by display name and keeps
        // the last one from this package, so with several launcher entries the one whose label
        // sorts last wins; null when none match.
        String mainActivity = null;
        Context appContext = context.getApplicationContext();

        final PackageManager pm = appContext.getPackageManager();

        final String packageName = appContext.getPackageName();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only packages visible to this app are returned here, but this app's own activities are
        // always part of that set.
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        Collections.sort(apps,
                new ResolveInfo.DisplayNameComparator(pm)); // 排序
        for (ResolveInfo app : apps) {
            if (packageName.equals(app.activityInfo.packageName)) {
                mainActivity = app.activityInfo.name;
            }
        }

        return mainActivity;
    }


    /**
     * 获取包名
     *
     * @param context
     *
     * @return
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取 MD5 SHA1 SHA256 等指纹
     *
     * @param algorithm 指纹算法名称
     */
    public static ArrayList<String> getSignInfo(Context context, String algorithm) {
        // Produces one fingerprint per signing certificate in signature order; null inputs, a null
        // package name or missing signatures give an empty list, never null.
        ArrayList<String> sign = new ArrayList<>();
        if (context == null || algorithm == null) {
            return sign;
        }
        String pkgName = context.getPackageName();
        if (pkgName == null) {
            return sign;
        }


        try {

            Signature[] signatures = getSignatures(context, pkgName);
            if (signatures == null) {
                return sign;
            }
            for (Signature signature : signatures) {
                sign.add(getSignatureFingerprint(signature, algorithm));
            }
            return sign;
        } catch (Exception e) {
            return sign;
        }
    }

    /**
     * Returns null on any failure, which getSignInfo treats as "no signatures".
     */
    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 获取version code
     *
     * @return -1 for fail
     */
    public static String getVersionCode(Context context) {
        // Reads the int versionCode field and returns it as text; "-1" only when the package
        // lookup throws.
        String version = String.valueOf(-1);
        try {
            Context appContext = context.getApplicationContext();
            PackageInfo info = getPackageInfo(appContext, appContext.getPackageName(), 0);
            version = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return version;
    }

    /**
     * 获取version name
     *
     * @return "-1" for fail
     */
    public static String getVersionName(Context context) {
        // String.valueOf turns a missing versionName into the text "null"; "-1" appears only when
        // the lookup throws.
        String version = "-1";
        try {
            Context appContext = context.getApplicationContext();
            PackageInfo info = getPackageInfo(appContext, appContext.getPackageName(), 0);
            version = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return version;
    }

    /**
     * 判断对应包是否安装
     *
     * @param context
     * @param packageName
     *
     * @return true:安装，false:未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty names give false. On Android S and later the PackageManager query is
        // skipped and only the path probe decides; earlier, a successful getPackageInfo is enough
        // and the probe is the fallback.
        if (context == null || packageName == null || packageName.isEmpty()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkInstalledByPath(context, packageName);
        } else { //Android 12 以前的可以直接用下面的，查不到的情况就用path的检查方式。
            try {
                getPackageInfo(context, packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                //do nothing
            }
            return checkInstalledByPath(context, packageName);
        }
    }

    /**
     * 判断对应包名文件是否存在
     *
     * @param context
     * @param packageName
     *
     * @return
     */
    private static boolean checkInstalledByPath(Context context, String packageName) {
        // Infers installation from the target package's own directories by rewriting this app's
        // paths, first the external files dir, then the internal data dir via a shell stat; any
        // exception, including a null external dir, yields false.
        try {
            String checkTargetPath = context.getExternalFilesDir("").getAbsolutePath();
            // replace swaps every occurrence of this app's package name. Example:
            // /storage/emulated/0/Android/data/com.a.b/files with target com.x.y becomes
            // /storage/emulated/0/Android/data/com.x.y/files.
            String checkPathTemp = checkTargetPath.replace(context.getPackageName(), packageName);
            LogHelper.e(TAG, "checkInstalledByPath storage path:" + checkPathTemp);
            if (new File(checkPathTemp).exists()) {
                return true;
            }

            // The shell step below blocks on a process, so on the main thread the method stops
            // here and answers false even if the app exists.
            boolean mainTread = SDKExecutorService.isMainThread();
            if (mainTread) {
                LogHelper.e(TAG, "checkInstalledByPath must be called in the background thread!");
                return false;
            }

            // 包名会拼接进 shell 命令，只允许包名的合法字符
            if (!packageName.matches("[A-Za-z0-9_.]+")) {
                return false;
            }

            // getDataDir exists only from API 24 (N); earlier the files dir is used, so the probed
            // path is e.g. /data/user/0/com.x.y or /data/user/0/com.x.y/files.
            String dataPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? context.getDataDir().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
            String cmdCheckPath = dataPath.replace(context.getPackageName(), packageName);
            return checkPathByCmd(cmdCheckPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decides existence from the text stat prints: both outputs empty means false, and "No such
     * file or directory" in either output means false.
     */
    private static boolean checkPathByCmd(String path) {
        ShellUtils.CommandResult cmdResult = ShellUtils.execCmd("stat " + path, false);
        LogHelper.d(TAG, "checkPathByCmd commandResult:" + cmdResult);
        // The checks below read successMsg and errorMsg directly, so both fields are expected to
        // be non-null when either holds text.
        if (!StringVerifyUtil.isEmpty(cmdResult.successMsg) || !StringVerifyUtil.isEmpty(cmdResult.errorMsg)) {
            if (cmdResult.errorMsg.contains("No such file or directory")
                    || cmdResult.successMsg.contains("No such file or directory")) {
                return false;
            }

            //stat 输出中包含块信息，说明路径存在
            if (cmdResult.result == 0 && (cmdResult.successMsg.contains("Blocks") || cmdResult.successMsg.contains("IO Blocks"))) {
                return true;
            }


            // A "Permission denied" reply is counted as present, because stat reaches the
            // permission check only for a path that exists; any other output means false.
            return cmdResult.errorMsg.contains("Permission denied")
                    || cmdResult.successMsg.contains("Permission denied");
        }
        return false;
    }

    /**
     * 判断当前activity是否为启动activity
     *
     * @param activity
     *
     * @return
     */
    public static boolean isLaunchActivity(Activity activity) {

        // Compares the flattened ComponentName of this activity with that of the package's launch
        // intent; the chain expects getLaunchIntentForPackage to return an intent.
        ComponentName component = activity.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName())
                .getComponent();
        return activity.getComponentName().toString().equals(component
                .toString());
    }

    /**
     * 获取当前app名字
     *
     * @param context
     *
     * @return
     */
    public static String getAppName(Context context) {
        // Returns the app label, or "" on any exception.
        String appName = "";
        Context appContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = getPackageInfo(appContext, appContext.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            int stringId = applicationInfo.labelRes;
            // labelRes 0 means the label is a literal string in nonLocalizedLabel; otherwise it is
            // resolved as a string resource in the current locale.
            appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : appContext.getString(stringId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }


    /**
     * @return 获取游戏的MD5 fingerPrint
     * get the game's fingerprint of md5
     */
    public static String getMD5(Context context) {

        // getMD5, getSHA1 and getSHA256 return only the fingerprint of the first signature, or ""
        // when none is available.
        ArrayList<String> appFingerPrints = getSignInfo(context, MD5_ALGORITHM);

        return appFingerPrints != null && !appFingerPrints.isEmpty() ? appFingerPrints.get(0) : "";
    }

    /**
     * @return 获取游戏的SHA1 fingerPrint
     * get the game's fingerprint of sha1
     */
    public static String getSHA1(Context context) {

        ArrayList<String> appFingerPrints = getSignInfo(context, SHA1_ALGORITHM);

        return appFingerPrints != null && !appFingerPrints.isEmpty() ? appFingerPrints.get(0) : "";
    }

    /**
     * @return 获取游戏的SHA256 fingerPrint
     * get the game's fingerprint of sha256
     */
    public static String getSHA256(Context context) {

        ArrayList<String> appFingerPrints = getSignInfo(context, SHA256_ALGORITHM);

        return appFingerPrints != null && !appFingerPrints.isEmpty() ? appFingerPrints.get(0) : "";
    }


    /**
     * 获取具体签名算法结果，大写十六进制并以冒号分隔
     *
     * @param signature
     * @param algorithm
     *
     * @return
     */
    private static String getSignatureFingerprint(Signature signature, String algorithm) {
        // Digests the certificate bytes and renders them as uppercase hex pairs joined by colons,
        // e.g. an MD5 gives 16 pairs such as "0A:FF:…"; "error!" when the algorithm name is not
        // supported.
        byte[] cert = signature.toByteArray();
        String newSignature = "error!";
        try {

            byte[] publicKey = MessageDigest.getInstance(algorithm).digest(cert);

            StringBuilder hexString = new StringBuilder();

            // Adding 0x0100 forces three hex digits so substring(1, 3) always yields two. Example:
            // b = 0x0A gives 0x10A -> "10a" -> "0a" -> "0A".
            for (byte b : publicKey) {
                String appendString = Integer.toHexString(0x0100 + (b & 0x00FF)).substring(1, 3)
                        .toUpperCase();
                hexString.append(appendString)
                        .append(":");
            }
            // Removes the colon appended after the last pair; a digest always has bytes, so the
            // builder is never empty here.
            hexString.delete(hexString.length() - 1, hexString.length());
            newSignature = hexString.toString();

            return newSignature;
        } catch (Exception e) {

        }
        return newSignature;
    }

    /**
     * Same digest and padding as getSignatureFingerprint but lowercase and with no separators,
     * e.g. "0aff…"; "error!" for an unsupported algorithm.
     */
    private static String getSignatureDigest(Signature signature, String algorithm) {
        byte[] cert = signature.toByteArray();
        String result = "error!";
        try {

            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] publicKey = md.digest(cert);

            StringBuilder hexString = new StringBuilder();

            for (byte b : publicKey) {
                String appendString = Integer.toHexString(0x0100 + (b & 0x00FF)).substring(1, 3);
                hexString.append(appendString);
            }

            result = hexString.toString();

            return result;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获取ApplicationInfo，Android 13 及以上使用 ApplicationInfoFlags
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName, int flag) throws PackageManager.NameNotFoundException {
        // ApplicationInfo counterpart of getPackageInfo: the ApplicationInfoFlags overload from
        // API 33 (TIRAMISU) and the int overload below.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flag));
        } else {
            applicationInfo = pm.getApplicationInfo(packageName, flag);
        }
        return applicationInfo;
    }


    public static String getRiverSDKVersion(Context context) {

        // Returns the fixed text "1.0.0"; the context is not read.
        String sdkVersion = "1.0.0";

        return sdkVersion;
    }

}
