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
    CLOSE, OPEN, HIGH, LOW, MIDPOINT, TYPICAL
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
}
