// Stand-in for Google Play Billing: not the real library; product details kept as their JSON. The
// stand-in store lists every product id it is asked for, named after that id; one-time products
// carry one price (0.99 USD), subscriptions carry no one-time offer.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    static final String STAND_IN_FORMATTED_PRICE = "$0.99";
    static final long STAND_IN_PRICE_MICROS = 990000L;
    static final String STAND_IN_CURRENCY = "USD";

    private final JSONObject json;

    /**
     * Takes any JSON object. The real class throws IllegalArgumentException when productId or type
     * is empty, while here the getters then just return empty strings.
     */
    public ProductDetails(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
    }

    static ProductDetails forId(String productId, String productType) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("type", productType);
            json.put("title", productId);
            json.put("description", productId);
            if (BillingClient.ProductType.INAPP.equals(productType)) {
                JSONObject offer = new JSONObject();
                offer.put("formattedPrice", STAND_IN_FORMATTED_PRICE);
                offer.put("priceAmountMicros", STAND_IN_PRICE_MICROS);
                offer.put("priceCurrencyCode", STAND_IN_CURRENCY);
                json.put("oneTimePurchaseOfferDetails", offer);
            }
            return new ProductDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public JSONObject getOriginalJsonData() {
        return json;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails: " + json;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject offer;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.offer = offer;
        }

        public String getFormattedPrice() {
            return offer.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return offer.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return offer.optString("priceCurrencyCode");
        }
    }
}
