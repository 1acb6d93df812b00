/*
 * Describes how a price series is drawn and the tag after its last bar; it is always enabled.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/** A series of price bars: its bar type and the tag shown after the last bar. */
public class PriceBarInfo extends SeriesInfo
{
  private final Enums.PriceBarType type;
  private final String tag;
  private final boolean showTagValue;
  private final TextStyle tagStyle;

  public PriceBarInfo(Enums.PriceBarType type, Color color, float width, String tag, boolean showTagValue, TextStyle tagStyle)
  {
    super(color, width, true);
    this.type = type;
    this.tag = tag;
    this.showTagValue = showTagValue;
    this.tagStyle = tagStyle;
  }

  public Enums.PriceBarType getType()
  {
    return type;
  }

  /**
   * A tag is shown exactly when a tag style is set, whatever the tag text; showTagValue is a
   * separate flag.
   */
  public boolean isShowTag()
  {
    return tagStyle != null;
  }

  public String getTag()
  {
    return tag;
  }

  public boolean isShowTagValue()
  {
    return showTagValue;
  }

  public TextStyle getTagStyle()
  {
    return tagStyle;
  }
}
