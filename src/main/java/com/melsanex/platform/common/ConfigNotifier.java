/*
 * Adds no members; it is a PlatformConfig under another name.
 */
package com.melsanex.platform.common;

public class ConfigNotifier extends PlatformConfig
{
}
