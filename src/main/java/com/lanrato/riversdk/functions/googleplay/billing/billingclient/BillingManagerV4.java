/*
 * Deprecated type with no members, holding neither state nor behavior.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

@Deprecated
public class BillingManagerV4 {
}
