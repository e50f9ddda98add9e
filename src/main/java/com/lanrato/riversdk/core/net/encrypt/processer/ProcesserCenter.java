/*
 * Static registry from processor name to IApiEncryptProcesser, filled at class load with the
 * purchase callback processor. NetEncryptManager maps a request path to a name and looks that name
 * up here.
 */
package com.lanrato.riversdk.core.net.encrypt.processer;

import com.lanrato.riversdk.core.purchase.encrypt.CallbackEncryptProcesser;

import java.util.HashMap;
import java.util.Map;

public final class ProcesserCenter {
    public interface ProcessersName {
        String PURCHASE_CALLBACK_PROCESSER = "PURCHASE_CALLBACK_PROCESSER";
    }
    public static Map<String, IApiEncryptProcesser> processers = new HashMap<>();
    static {
        processers.put(ProcessersName.PURCHASE_CALLBACK_PROCESSER, new CallbackEncryptProcesser());
    }

    public static IApiEncryptProcesser get(String name){
        // A null or unknown name returns null, since HashMap accepts a null key.
        return processers.get(name);
    }
}
