package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/** The default look that a chart gives the figures drawn on it. */
public interface Defaults
{
  Color getTextColor();

  Color getBackgroundColor();

  Color getLineColor();

  Font getFont();
}
