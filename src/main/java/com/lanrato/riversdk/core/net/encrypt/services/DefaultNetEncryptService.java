/*
 * Implements the flat encryption path for POST requests to whitelisted URLs. It signs the form
 * parameters with an MD5 over sorted key=value pairs plus the SDK secret and adds that sign to the
 * parameters. It then serialises the parameters as JSON, AES-encrypts them with
 * NetEncryptManager's key, and base64-encodes the result. The outgoing form holds only the base
 * identity fields and that params string, plus anything a path-specific processor adds.
 * Blacklisted keys are left out of both the sign and the JSON.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManager;
import com.lanrato.riversdk.core.net.encrypt.processer.IApiEncryptProcesser;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetEncryptService extends BaseEncryptService {
    private static final String logTag = "DefNetEncryptService";


    /**
     * AES 对称加密的参数json串
     */
    private JSONObject buildJsonParams(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key:params.keySet()){
            if( NetEncryptManager.keyInBlackList(key)){
                continue;
            }
            jsonObject.put(key, params.get(key));
        }
        return jsonObject;
    }

    /**
     * 加密：
     * 1、在原基础参数集上生成签名paramsSign，加入原参数集中
     * 2、将原参数集中的各个字段值组成json，然后进行AES加密
     * 3、将AES加密后的字符串Base64化，得到params字符串
     * 4、创建新基础参数集，并将第3步的params字符串加入其中
     * 5、若需要特定接口业务验签数据，通过调用单独的api处理器处理后会将第4步的基础参数集合并或替换
     */
    @Override
    public Map<String, String> encrypt(String url, String host, String path,
                                       String httpMethod, Map<String, String> src,
                                       Map<String, String> headers) {
        if( src==null || src.isEmpty()){
            return src;
        }
        if (needEncrypt(url, httpMethod, headers)) {
            // The copy is taken before paramSign is added, so the sign covers only the caller's
            // fields and the processor sees them without it.
            Map<String, String> srcParams = new HashMap<>(src);
            Map<String, String> encryptParams = getNewBasicParams();

            // paramSign签名+AES+base64 加密
            src.put("paramSign", getParamsSign(srcParams));
            String encryptStr = encrypt(src);
            if (TextUtils.isEmpty(encryptStr)){
                // If encryption failed, the caller's fields plus paramSign are returned and sent
                // unencrypted.
                return src;
            }
            // 拼接加密数据params
            encryptParams.put("params", encryptStr);
            // 根据特定接口进行验签数据生成
            IApiEncryptProcesser npProcesser = NetEncryptManager.getApiEncryptProcesser(url, path);
            if (npProcesser != null) {
                // The processor may add to or overwrite the base fields, using the raw params that
                // lack paramSign.
                npProcesser.process(srcParams, encryptParams);
            }
            return encryptParams;
        }
        return src;
    }

    protected Map<String, String> getNewBasicParams(){
        Map<String, String> encryptBaseParams = new HashMap<>();
        encryptBaseParams.put("packageName", SDKInformation.getInstance().getPackageName());
        encryptBaseParams.put("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        encryptBaseParams.put("apiSecretVersion", "2.0");
        return encryptBaseParams;
    }

    protected String getParamsSign(Map<String, String> srcParams){
        // TreeMap sorts keys in natural String order, so the sign does not depend on form field
        // order. For example, {b="x y", a="1"} builds "a=1&b=x+y", and the secret is appended
        // before hashing.
        Map<String, String> paraMap = new TreeMap<>(srcParams);
        Iterator<String> it = paraMap.keySet().iterator();
        StringBuilder parasB = new StringBuilder();
        String key;
        while (it.hasNext()) {
            key = it.next();
            if( NetEncryptManager.keyInBlackList(key)){
                continue;
            }
            String value = paraMap.get(key);
            parasB.append(key);
            parasB.append("=");
            try {
                // Values are URL-encoded (a space becomes +), while keys are appended as they are.
                parasB.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parasB.append(value);
            }
            parasB.append("&");
        }
        //移除最后一个&符号
        int index = parasB.length() - 1;
        // Drops the trailing &. At least one key must survive the blacklist check, otherwise the
        // index is -1 and this throws.
        parasB.deleteCharAt(index);
        // The secret follows the last value directly, with no separator.
        parasB.append(NetEncryptManager.getSecret());
        return MD5Util.getMd5(parasB.toString());
    }

    @Override
    public boolean needEncrypt(String url, String httpMethod, Map<String, String> headers) {
        return NetEncryptManager.needEncrypt(url, httpMethod);
    }

    @Override
    public Map<String, Map<String, String>> encrypt(String url, String host, String path, String httpMethod, String keySign, Map<String, String> params, Map<String, String> headers) {
        return null;
    }

    /**
     * AES + base64 加密
     * @param src 待加密参数,基础参数集
     * @return 加密字符串
     */
    protected String encrypt(Map<String, String> src) {
        try {
            JSONObject jsonObject = buildJsonParams(src);
            LogHelper.e(logTag, "encrypt jsonParams:" + jsonObject.toString());
            // aes
            byte[] encryptBytes = jsonObject.toString().getBytes("UTF-8");
            // This is the same 16-character key that DefaultNetDecryptService uses on responses.
            byte[] aesBytes = NetEncryptUtils.encryptAES(encryptBytes, NetEncryptManager.getAESSecret());
            // The raw cipher bytes are turned into text only for the log line.
            String aesStr = new String(aesBytes, "UTF-8");
            LogHelper.e(logTag, "aes encrypt aesStr:" + aesStr);
            // base64
            byte[] base64Bytes = NetEncryptUtils.base64Encode(aesBytes);
            String baseStr = new String(base64Bytes, "UTF-8");
            LogHelper.e(logTag, "base64 encrypt baseStr:" + baseStr);
            return baseStr;
        } catch (Exception e){
            e.printStackTrace();
        }
        // An empty string signals failure, and the flat encrypt above then sends the parameters
        // unencrypted.
        return "";
    }

}
