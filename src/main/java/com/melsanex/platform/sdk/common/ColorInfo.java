package com.melsanex.platform.sdk.common;

import java.awt.Color;

/** A colour that is used when enabled; otherwise the default colour applies. */
public class ColorInfo extends BaseInfo
{
  private final Color value;

  public ColorInfo(Color value, boolean enabled)
  {
    super(enabled);
    this.value = value;
  }

  public Color getValue()
  {
    return value;
  }

  public Color getColor()
  {
    return value;
  }
}
