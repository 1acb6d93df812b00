/*
 * The look of a histogram series; it carries only the on/off flag.
 */
package com.melsanex.platform.sdk.common;

/** The look of a histogram series of a study. */
public class BarInfo extends BaseInfo
{
  public BarInfo(boolean enabled)
  {
    super(enabled);
  }
}
