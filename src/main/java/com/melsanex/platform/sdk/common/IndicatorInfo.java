/*
 * Immutable description of how one price indicator is shown: label colours and outline, font,
 * placement, line style, axis tag text and colours, and an on/off flag. The short constructor
 * builds a line-only indicator with no label colours, outline or font. It sets showLabel true, top
 * false, a line of width 1 with no dash, and the tag off.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/**
 * One price indicator of a chart: the ticker value it tracks (for example "bid", "high"), its label
 * and tag on the price axis and its line.
 */
public class IndicatorInfo
{
  private final String id, tag;
  private final Color labelColor, textColor, outlineColor, lineColor, tagTextColor, tagBgColor;
  private final boolean outlineEnabled, top, showLabel, showLine, showTag, enabled;
  private final Font font;
  private final float lineWidth;
  /**
   * The dash array is kept by reference and returned as is, so changing it changes this indicator.
   */
  private final float[] lineDash;

  public IndicatorInfo(String id, Color lineColor, boolean enabled)
  {
    this(id, null, null, null, false, null, false, true, lineColor, 1, null, true, false, null, null, null, enabled);
  }

  /**
   * Every argument is stored as passed, without checks or defaults.
   */
  public IndicatorInfo(String id, Color labelColor, Color textColor, Color outlineColor, boolean outlineEnabled, Font font,
      boolean top, boolean showLabel, Color lineColor, float lineWidth, float[] lineDash, boolean showLine, boolean showTag,
      String tag, Color tagTextColor, Color tagBgColor, boolean enabled)
  {
    this.id = id;
    this.labelColor = labelColor;
    this.textColor = textColor;
    this.outlineColor = outlineColor;
    this.outlineEnabled = outlineEnabled;
    this.font = font;
    this.top = top;
    this.showLabel = showLabel;
    this.lineColor = lineColor;
    this.lineWidth = lineWidth;
    this.lineDash = lineDash;
    this.showLine = showLine;
    this.showTag = showTag;
    this.tag = tag;
    this.tagTextColor = tagTextColor;
    this.tagBgColor = tagBgColor;
    this.enabled = enabled;
  }

  public String getId() { return id; }
  public Color getLabelColor() { return labelColor; }
  public Color getTextColor() { return textColor; }
  public Color getOutlineColor() { return outlineColor; }
  public boolean isOutlineEnabled() { return outlineEnabled; }
  public Font getFont() { return font; }
  public boolean isTop() { return top; }
  public boolean isShowLabel() { return showLabel; }
  public Color getLineColor() { return lineColor; }
  public float getLineWidth() { return lineWidth; }
  public float[] getLineDash() { return lineDash; }
  public boolean isShowLine() { return showLine; }
  public boolean isShowTag() { return showTag; }
  public String getTag() { return tag; }
  public Color getTagTextColor() { return tagTextColor; }
  public Color getTagBgColor() { return tagBgColor; }
  public boolean isEnabled() { return enabled; }
}
