/*
 * Base of a channel's SDK constants class; each channel (e.g. GlobalSDKConstant) extends it with
 * its own values.
 */
package com.lanrato.riversdk.core.constant;

public abstract class SDKConstant {
}
