/*
 * Supplies the fixed fonts and text styles used to paint the chart, and persists the user's table
 * fonts and window icon size. The painted styles are static values that never change. The user
 * settings are read lazily from the workspace entry "fonts" into one shared JSON object, and every
 * setter writes that whole object back. A Font is stored as a nested object of name, style and
 * size, and each getter falls back to its given default when its key is absent.
 */
package fonts;

import com.melsanex.platform.common.DefaultFonts;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.FontUtil;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.Font;

import org.json.JSONObject;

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

  // The user's window icon size and table fonts, kept in fonts.json of the workspace
  private static JSONObject stored;

  /**
   * Reads the stored object on first use and keeps it for every later read and write. Being
   * synchronized, a second first call waits and then finds it already loaded.
   */
  private static synchronized JSONObject stored()
  {
    if (stored == null) stored = Workspace.read("fonts");
    return stored;
  }

  private static synchronized void store(String key, Object value)
  {
    // A Font becomes {name, style, size} and any other value is stored as it is. The whole object
    // is then written back, so each setter also persists everything set before it.
    stored().put(key, value instanceof Font f ? new JSONObject().put("name", f.getName()).put("style", f.getStyle()).put("size", f.getSize()) : value);
    Workspace.write("fonts", stored);
  }

  private static Font font(String key, Font def)
  {
    JSONObject f = stored().optJSONObject(key);
    // An absent key gives the default; a present one is rebuilt as new Font(name, style, size)
    // from its three fields.
    return f == null ? def : new Font(f.getString("name"), f.getInt("style"), f.getInt("size"));
  }

  public static Enums.FontIconSize getWindowFontIconSize()
  {
    // The size is kept by its enum name, with MEDIUM when nothing is stored; a stored name that
    // matches no constant makes valueOf throw.
    return Enums.FontIconSize.valueOf(stored().optString("windowFontIconSize", Enums.FontIconSize.MEDIUM.name()));
  }

  public static void setWindowFontIconSize(Enums.FontIconSize size)
  {
    store("windowFontIconSize", size.name());
  }

  public static Font getWatchListFont()
  {
    return font("watchList", DefaultFonts.getWatchListFont());
  }

  public static void setWatchListFont(Font f)
  {
    store("watchList", f);
  }

  public static Font getWatchListSectionFont()
  {
    return font("watchListSection", DefaultFonts.getWatchListSectionFont());
  }

  public static void setWatchListSectionFont(Font f)
  {
    store("watchListSection", f);
  }

  public static Font getQuoteBoardFont()
  {
    return font("quoteBoard", DefaultFonts.getQuoteBoardFont());
  }

  public static void setQuoteBoardFont(Font f)
  {
    store("quoteBoard", f);
  }

  public static Font getNewsTableCellFont()
  {
    return font("newsTableCell", DefaultFonts.getNewsTableCellFont());
  }

  public static void setNewsTableCellFont(Font f)
  {
    store("newsTableCell", f);
  }
}
