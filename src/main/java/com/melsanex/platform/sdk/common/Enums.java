/*
 * Groups the small enumerations used by the SDK setting types: bar data and inputs, bar size
 * types, text alignment, chart corners, price bar and path styles, shading, and point shapes and
 * sizes.
 */
package com.melsanex.platform.sdk.common;

public class Enums
{
  /** The data that bars are built from: trades, or the bid, ask or midpoint quotes. */
  public enum BarData
  {
    PRICE, BID, ASK, MIDPOINT
  }

  /** The value of a bar that a line chart draws. */
  public enum BarInput
  {
    CLOSE, OPEN, HIGH, LOW, MIDPOINT, TYPICAL;

    /** The inputs taken from an instrument's prices: all of them. */
    public static BarInput[] getPriceInputs()
    {
      // values() returns a new array on each call, so a caller may change the result without
      // affecting others.
      return values();
    }
  }

  public enum BarSizeType
  {
    TIME, NT_RENKO
  }

  public enum TextAlign
  {
    LEFT, CENTER, RIGHT
  }

  /** A corner of the chart. */
  public enum Position
  {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }

  /** How a series of price bars is drawn; the line and fill types draw a path of the closes. */
  public enum PriceBarType
  {
    OHLC, HLC, CANDLESTICK, HOLLOWSTICK, TRENDSTICK, FLATSTICK, THREED_STICK, BAR, BAR_3D, LINE, FILL;

    /**
     * BAR and BAR_3D count as bar types. FILL counts as both a fill and a line, so isLine holds
     * for LINE and FILL.
     */
    public boolean isBar()
    {
      return this == BAR || this == BAR_3D;
    }

    public boolean isFill()
    {
      return this == FILL;
    }

    public boolean isLine()
    {
      return this == LINE || this == FILL;
    }
  }

  public enum PathType
  {
    PATH, POINT
  }

  public enum ShadeType
  {
    NONE, ABOVE, BELOW
  }

  public enum PointSize
  {
    VERY_SMALL, SMALL, MEDIUM, LARGE, VERY_LARGE
  }

  public enum PointType
  {
    CIRCLE, SQUARE, X, DASH, TRIANGLE_UP, TRIANGLE_DOWN
  }
}
