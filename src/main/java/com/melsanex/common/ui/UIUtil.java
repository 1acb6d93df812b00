package com.melsanex.common.ui;

import com.melsanex.common.ThemeColor;

import javafx.geometry.Insets;
import javafx.scene.control.Labeled;

public class UIUtil
{
  public static Insets insets(double t, double r, double b, double l)
  {
    return new Insets(t, r, b, l);
  }

  public static void setTextColor(Labeled l, ThemeColor color)
  {
    l.setTextFill(color.getColor());
  }
}
