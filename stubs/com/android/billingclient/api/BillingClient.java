// Stand-in for Google Play Billing: not the real library; a store on this machine that takes no
// payment. It connects at once, lists every product or SKU id it is asked for (details built from
// the id, see ProductDetails/SkuDetails), and ends every billing flow unpaid: the
// PurchasesUpdatedListener gets USER_CANCELED and no purchase. Only a test may set it paid, through
// setPaidForTest (code under src/test; no production code calls it). While paid, a billing flow
// delivers a Purchase signed by the test's signer, queryPurchasesAsync lists it until
// consumeAsync consumes it. Listeners are answered on the main thread (at once when called there).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class BillingClient {

    /**
     * Signs a purchase's JSON text, as the store would with the app's licence key pair.
     */
    public interface TestSigner {
        String sign(String originalJson);
    }

    /**
     * Test hook, for code under src/test only: a non-null signer makes every later billing flow
     * paid (the purchase's signature is signer.sign(originalJson)); null, the default, makes every
     * billing flow unpaid again and drops the purchases not yet consumed.
     */
    public static synchronized void setPaidForTest(TestSigner signer) {
        paidSigner = signer;
        if (signer == null) {
            OWNED.clear();
            OWNED_TYPES.clear();
        }
    }

    private static TestSigner paidSigner;
    /** Purchases not yet consumed, by purchase token (shared by every client, like the store). */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Map<String, String> OWNED_TYPES = new LinkedHashMap<>();
    private static final AtomicLong ORDER_SEQUENCE = new AtomicLong();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ignores which feature is asked about. While ready, every feature reports OK, where the real
     * client answers FEATURE_NOT_SUPPORTED for features the installed Play Store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Unlike the real client, none of the query methods check isReady. They answer OK even before
     * startConnection or after endConnection, where the real one gives SERVICE_DISCONNECTED.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(SkuDetails.forId(sku, params.type));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(ProductDetails.forId(product.productId, product.productType));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * No purchase screen is shown and the activity is never used. Only the first
     * ProductDetailsParams is read, and the flow runs even when the client is not ready.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String productId;
        final String productType;
        if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
            productType = params.skuDetails.getType();
        } else if (!params.productDetailsParamsList.isEmpty()
                && params.productDetailsParamsList.get(0).productDetails != null) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.getProductType();
        } else {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }

        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = paidSigner == null ? null
                    : newPurchase(productId, params.obfuscatedAccountId, params.obfuscatedProfileId, paidSigner);
            if (purchase != null) {
                OWNED.put(purchase.getPurchaseToken(), purchase);
                OWNED_TYPES.put(purchase.getPurchaseToken(), productType);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> entry : OWNED.entrySet()) {
                if (params.productType == null || params.productType.equals(OWNED_TYPES.get(entry.getKey()))) {
                    purchases.add(entry.getValue());
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final boolean owned;
        synchronized (BillingClient.class) {
            owned = OWNED.remove(params.purchaseToken) != null;
            OWNED_TYPES.remove(params.purchaseToken);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(
                        result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }

    /**
     * Only checks that the token is still owned. The stored purchase is left unchanged, so nothing
     * marks it acknowledged as the real store would.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final boolean owned;
        synchronized (BillingClient.class) {
            owned = OWNED.containsKey(params.purchaseToken);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(
                        result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener listener) {
        // The country comes from the device's default locale, which may have an empty country, not
        // from the user's Play account as in the real client.
        final BillingConfig config = new BillingConfig(Locale.getDefault().getCountry());
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingConfigResponse(result(BillingResponseCode.OK), config);
            }
        });
    }

    private Purchase newPurchase(String productId, String accountId, String profileId, TestSigner signer) {
        try {
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + now + "-" + ORDER_SEQUENCE.incrementAndGet());
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", now);
            json.put("purchaseState", 1);
            json.put("purchaseToken", UUID.randomUUID().toString());
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String originalJson = json.toString();
            return new Purchase(originalJson, signer.sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage("").build();
    }

    private static void answer(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, while the real builder switches on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null purchases listener is accepted here, whereas the real builder throws for it.
         */
        public BillingClient build() {
            return new BillingClient(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    listener);
        }
    }

    /** Response codes, the values the SDK's own BillingResponses table names. */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "productDetails";

        private FeatureType() {
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
