/*
 * Callback that learns which ConfigOption changed in the platform configuration.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.common.Enums.ConfigOption;

/** Told when a part of the platform configuration changes. */
public interface ConfigListener
{
  void updated(ConfigOption option);
}
