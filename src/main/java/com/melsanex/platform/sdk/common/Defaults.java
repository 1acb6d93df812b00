package com.melsanex.platform.sdk.common;

import java.awt.Color;

/** The default look that a chart gives the figures drawn on it. */
public interface Defaults
{
  Color getTextColor();

  Color getBackgroundColor();
}
