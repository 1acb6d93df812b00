/*
 * A switchable line style that builds an AWT stroke and round-trips through JSON. fromJson fills
 * anything missing from a default line.
 */
package com.melsanex.platform.sdk.common;

import java.awt.BasicStroke;
import java.awt.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

/** A line's colour, width and dash (null for solid), drawn when enabled. */
public class LineInfo extends BaseInfo implements JSONString
{
  private final Color color;
  private final float width;
  private final float[] dash;

  public LineInfo(Color color, boolean enabled)
  {
    this(color, 1f, null, enabled);
  }

  public LineInfo(Color color, float width, float[] dash, boolean enabled)
  {
    super(enabled);
    this.color = color;
    this.width = width;
    this.dash = dash;
  }

  public Color getColor() { return color; }

  public float getWidth() { return width; }

  public float[] getDash() { return dash; }

  public BasicStroke getStroke()
  {
    // A dashed stroke uses butt caps, mitred joins with limit 10, and phase 0.
    return dash == null ? new BasicStroke(width) : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
  }

  /** The stored line; what it leaves out is taken from the default line. */
  public static LineInfo fromJson(Object json, LineInfo def)
  {
    // A LineInfo passes through unchanged, and anything else that is not a JSON object gives the
    // default.
    if (!(json instanceof JSONObject j)) return json instanceof LineInfo l ? l : def;
    JSONArray d = j.optJSONArray("dash");
    float[] dash = d == null ? null : new float[d.length()];
    for (int i = 0; dash != null && i < dash.length; i++) dash[i] = d.getFloat(i);
    // def must be non-null for a JSON object, because its colour is read even when "color" is
    // present. The colour keeps its alpha. A "dash" of [4, 2] gives that pattern, a "dash" that is
    // not an array gives a solid line, and a missing "dash" keeps the default's dash.
    return new LineInfo(new Color(j.optInt("color", def.color.getRGB()), true), j.optFloat("width", def.width), j.has("dash") ? dash : def.dash, j.optBoolean("enabled", def.isEnabled()));
  }

  @Override
  public String toJSONString()
  {
    // putOpt skips a null dash, so a solid line writes no "dash" key, and fromJson then takes the
    // default's dash.
    return new JSONObject().put("color", color.getRGB()).put("width", width).putOpt("dash", dash).put("enabled", isEnabled()).toString();
  }
}
