/*
 * Non-deprecated type declaring no fields, constructors or methods at all.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

public class BillingManagerV3 {
}
