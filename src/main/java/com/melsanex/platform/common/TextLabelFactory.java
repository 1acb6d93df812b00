/*
 * Makes chart labels in the given font, coloured with the text colour read at creation.
 */
package com.melsanex.platform.common;

import app.chartui.TextLabel;

import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.sdk.common.TextStyle;

public class TextLabelFactory
{
  public static TextLabel create(String text, java.awt.Font font) { return new TextLabel(text, new TextStyle(font, Colors.text())); }
}
