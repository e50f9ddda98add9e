/*
 * Deprecated type declaring no fields, constructors or methods at all.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

@Deprecated
public class GooglePlayBillingApi {
}
