package fonts;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.FontUtil;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.Font;

public class FontSettings
{
  private static final FontSettings INSTANCE = new FontSettings();

  // Fonts of the chart's painted text
  private static final TextStyle DEFAULT_STYLE = new TextStyle(FontUtil.font(12f), Color.BLACK);
  private static final TextStyle LABEL_STYLE = new TextStyle(FontUtil.font(12f), Color.BLACK);
  private static final Font SMALL_FONT = FontUtil.font(10f);

  public static FontSettings getInstance()
  {
    return INSTANCE;
  }

  /** URL of the style sheet that sets the window font. */
  public String getCssFile()
  {
    return FontSettings.class.getResource("fonts.css").toExternalForm();
  }

  // Font of the text that studies draw on the chart
  public Font getFont()
  {
    return DEFAULT_STYLE.getFont();
  }

  public static TextStyle getDefaultStyle()
  {
    return DEFAULT_STYLE;
  }

  public static TextStyle getLabelStyle()
  {
    return LABEL_STYLE;
  }

  public static Font getLabelFont()
  {
    return getLabelStyle().getFont();
  }

  public static Font getSmallFont()
  {
    return SMALL_FONT;
  }

  /** The licensed edition; there is no licence here. */
  public static Enums.Edition getEdition()
  {
    return null;
  }
}
