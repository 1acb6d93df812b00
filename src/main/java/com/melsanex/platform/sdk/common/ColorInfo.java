/*
 * A colour with an on/off flag that writes itself to JSON as its RGB integer and the flag;
 * getValue and getColor return the same colour.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

import org.json.JSONObject;
import org.json.JSONString;

/** A colour that is used when enabled; otherwise the default colour applies. */
public class ColorInfo extends BaseInfo implements JSONString
{
  private final Color value;

  public ColorInfo(Color value)
  {
    this(value, true);
  }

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

  @Override
  public String toJSONString()
  {
    // getRGB includes the alpha bits, and a null colour throws here.
    return new JSONObject().put("color", value.getRGB()).put("enabled", isEnabled()).toString();
  }
}
