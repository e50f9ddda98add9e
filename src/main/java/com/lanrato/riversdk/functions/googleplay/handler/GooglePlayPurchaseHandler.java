/*
 * Declares an empty, deprecated class with no members.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

@Deprecated
public class GooglePlayPurchaseHandler {
}
