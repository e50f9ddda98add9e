/*
 * Hands out one purchase business object per purchase mode and caches it in a static map. The
 * creator is set through init. If it was never set, it is looked up the first time from the SDK
 * API registered under the "PTCODE" config value, and used only if that API implements
 * ICreatePurchaseBusiness. The no-argument getBusiness reads the mode from the SDK settings.
 */
package com.lanrato.riversdk.core.purchase.manager;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBuinessHolder {

    private static BusinessFactory businessFactory = new BusinessFactory();
    private static ICreatePurchaseBusiness creator;

    public static BasePurchaseBusinessImpl getBusiness() {
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String purchaseMode = sdkInfo.getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).getPurchaseMode();
        return getBusiness(purchaseMode);
    }

    public static void init(ICreatePurchaseBusiness createUtils) {
        PurchaseBuinessHolder.creator = createUtils;
    }

    public static BasePurchaseBusinessImpl getBusiness(String purchaseMode) {
        // The lookup is retried on each call while creator is null. A creator from init is never
        // replaced.
        if(creator == null){
            SDKInformation sdkInfo = SDKInformation.getInstance();

            RiverSDKBaseApi api = RiverSDKTransfer.getRiverSDKApi(sdkInfo.getSdkConfigMap().getStringData("PTCODE", ""));

            if(api instanceof ICreatePurchaseBusiness){
                creator = (ICreatePurchaseBusiness) api;
            }
        }
        return businessFactory.createBusiness(purchaseMode);
    }

    private static class BusinessFactory{
        /**
         * Static, so instances live for the whole process. A creator set later by init does not
         * replace modes that are already cached.
         */
        private static final Map<String, BasePurchaseBusinessImpl> businesses = new HashMap<String, BasePurchaseBusinessImpl>(4);

        public BasePurchaseBusinessImpl createBusiness(String purchaseMode){
            BasePurchaseBusinessImpl business = businesses.get(purchaseMode);
            if( business == null){
                // If no creator was found, this throws a NullPointerException on the first request
                // for an uncached mode.
                business = creator.createPurchaseBusiness(purchaseMode);
                businesses.put(purchaseMode, business);
            }
            return business;
        }
    }

    public static interface ICreatePurchaseBusiness{
        public BasePurchaseBusinessImpl createPurchaseBusiness(String purchaseMode);
    }

}
