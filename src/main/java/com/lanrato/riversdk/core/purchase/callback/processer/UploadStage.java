/*
 * Reports each failed purchase callback and then continues the stage chain; status 1 passes
 * straight through. It reads the errorCode, otherCode and errorMsg that earlier stages put in the
 * params. It maps params "purchaseStep" to a stage name and id, and sends one report map to
 * RiverDataMonitor twice, once with the publish store and once without. An optional "ext" entry is
 * always removed from the params: for status -1 a non-empty value replaces the error code,
 * otherwise it is appended to the message.
 */
package com.lanrato.riversdk.core.purchase.callback.processer;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.callback.processer.CallbackStage;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;

import java.util.HashMap;
import java.util.Map;

public class UploadStage extends CallbackStage {

    public UploadStage(Activity context, CallbackStage next) {
        super(context, next);
    }

    /**
     * Subscription and async variants of a step share one stage name; any unlisted step becomes
     * "unknown".
     */
    private String stepToStageName(String step) {
        switch (step) {
            case "InitAction":
            case "SubsInitAction":
                return "init_end";
            case "QueryAction":
            case "SubsQueryAction":
                return "query_product_end";
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                return "get_orderid_end";
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                return "inapp_purchase_end";
            case "DeliverAction":
            case "DeliverPutExtAction":
            case "DeliverAsyncAction":
                return "deliver_end";
            case "ConsumeAction":
            case "ConsumeListAction":
                return "consume_end";
            case "AcknowledgeAction":
            case "SubsAckListAction":
                return "acknowledge_end";
            default:
                break;
        }
        return "unknown";
    }

    @Override
    protected int onProcess(CallbackEvent event) {
        CallbackEvent.CallbackParams callbackParams = event.getCallbackParams();
        int originalCode = callbackParams.getStatusCode();
        if (originalCode == 1) {
            return super.onProcess(event);
        }

        Map<String, String> param = callbackParams.getParams();

        String errorCode = param.get("errorCode");
        String otherCode = param.get("otherCode");
        String errorContent = param.get("errorMsg");
        if (originalCode == -1 && param.containsKey("ext")) {
            // Removing ext here means buildFailureMessage finds nothing to append for -1.
            String flag = param.remove("ext");
            if (!TextUtils.isEmpty(flag)) {
                errorCode = flag;
            }
        }

        // For example errorMsg "[10000]x" with ext "abc" is reported as "[10000]x-abc".
        errorContent = buildFailureMessage(originalCode, errorContent, param);

        String purchaseStep = param.get("purchaseStep");
        String stage = stepToStageName(purchaseStep);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("statusCode", String.valueOf(originalCode));
        paramMap.put("errorCode", errorCode);
        paramMap.put("otherCode", otherCode);
        paramMap.put("msg", errorContent);
        paramMap.put("sdkOrderId", param.get("sdkOrderId"));
        paramMap.put("sdkTransId", param.get("sdkTransId"));
        paramMap.put("coOrderId", param.get("coOrderId"));
        paramMap.put("stage", stage);
        // The id is looked up under "purchase" with the same stage name, including "unknown".
        paramMap.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId("purchase", stage)));

        // Both calls get the same map; only the first also gets the publish store.
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), SDKInformation.getInstance().getPublishStore(), paramMap);
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), paramMap);

        return super.onProcess(event);
    }

    private String buildFailureMessage(int originalCode, String errorContent, Map<String, String> param) {
        // -1 already used ext as the error code above, so the message is kept unchanged.
        if (originalCode == -1) {
            return errorContent;
        }
        if ( ! param.containsKey("ext")) {
            return errorContent;
        }
        // 拼接额外的信息
        String flag = param.remove("ext");
        // An empty ext, or one equal to the message, would only repeat text, so the message is
        // returned unchanged.
        if (TextUtils.isEmpty(flag) || flag.equals(errorContent)) {
            return errorContent;
        }
        return errorContent + "-" + flag;
    }
}
