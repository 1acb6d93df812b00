/*
 * Gives the default fonts from FontUtil: 12 points for the watch list and quote board, 11 for news
 * cells.
 */
package com.melsanex.platform.common;

import java.awt.Font;

/** The factory fonts of the watch list, quote board and news table. */
public class DefaultFonts
{
  public static Font getWatchListFont()
  {
    return FontUtil.font(12f);
  }

  public static Font getWatchListSectionFont()
  {
    // The section font is the watch-list size, made bold.
    return FontUtil.font(12f).deriveFont(Font.BOLD);
  }

  public static Font getQuoteBoardFont()
  {
    return FontUtil.font(12f);
  }

  public static Font getNewsTableCellFont()
  {
    return FontUtil.font(11f);
  }
}
