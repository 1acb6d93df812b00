/*
 * A switchable holder for a study input value of any type, returned exactly as stored.
 */
package com.melsanex.platform.sdk.common;

/** A study input that can be switched off; its value is the input (a PlotInput). */
public class InputInfo extends BaseInfo
{
  private final Object value;

  public InputInfo(Object value, boolean enabled)
  {
    super(enabled);
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }
}
