/*
 * Turns a store purchase that has no SDK order into one with a locally made order id, then passes
 * it along the chain. The id is built from the current time and written into the purchase's
 * developer payload. An OrderInfo with the same id is handed to ResupplyPlugin before proceed is
 * called. A null purchase ends the chain through netErrorCallback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;

/**
 * The class is marked deprecated, so builds that use it get warnings.
 */
@Deprecated
public class PreRegisterEndAction extends PurchaseNameAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

	public static final String TAG = "PreRegisterEndAction";

	public PreRegisterEndAction(String name) {
		super(name);
	}

	/**
	 * The order is built from the generated id and the chain's purchaseInfo. The third argument of
	 * buildOrderInfo is always null.
	 */
	private OrderInfo createOrderInfo(String sdkOrderId, PurchaseInfo purchaseInfo) {
		return PurchaseUtils.buildOrderInfo(sdkOrderId, purchaseInfo, null);
	}

	@Override
	public void run(Chain chain, StorePurchaseData storePurchaseDatas) {
		ActionChain actionChain = (ActionChain) chain;

		// The empty description makes getNetErrorMsg fall back to the r1_network_error resource,
		// so the chain ends with status 2, code 20050 and a message of "[10001]" plus that text.
		if (storePurchaseDatas == null) {
			LogHelper.e(TAG, "the purchases is invalid!");
			netErrorCallback(actionChain.getContext(), actionChain, TAG, 20050, "", null);
		} else {
			LogHelper.w(TAG, "storePurchaseDatas = " + StringVerifyUtil.objectToString(storePurchaseDatas));
			long timeStamp = System.currentTimeMillis();
			// The id is only as unique as the millisecond clock. For example, a timestamp of 12345
			// gives "PRE_REGISTER_12345".
			String sdkOrderId = "PRE_REGISTER_" + timeStamp;

			// The payload is set before the order is saved, so the purchase and the saved
			// OrderInfo carry the same id.
			storePurchaseDatas.setDeveloperPayload(sdkOrderId);

			ResupplyPlugin.getInstance().saveOrderInfoIfNeed(createOrderInfo(sdkOrderId, actionChain.purchaseInfo));
			// The next action receives the same object, now with the payload changed.
			actionChain.proceed(storePurchaseDatas);
		}

	}
}
