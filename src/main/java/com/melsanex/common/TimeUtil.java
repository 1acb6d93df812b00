/*
 * Adds nothing to the SDK's common Util that it extends.
 */
package com.melsanex.common;

public class TimeUtil extends com.melsanex.platform.sdk.common.Util
{
}
