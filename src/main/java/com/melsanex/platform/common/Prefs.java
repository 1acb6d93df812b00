/*
 * Reads chart preferences from prefs.json, loaded once into a shared object, each getter falling
 * back to a fixed default when its key is absent. Display settings come from display.json and
 * auto-scale from PlatformConfig, so three files stand behind this class. TradingPrefs is made
 * once and shared, and the watermark image is read from disk and cached by file name.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.common.Enums.ExecutionDisplay;
import com.melsanex.platform.common.Enums.ExecutionSize;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.WatermarkDisplay;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.draw.settings.DisplaySettings;

import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/** The user's preferences, kept in prefs.json of the workspace. */
public class Prefs
{
  private static TradingPrefs tradingPrefs;
  private static DisplaySettings displaySettings;
  /**
   * The whole of prefs.json, read on first use; set() changes one key and writes the whole object
   * back.
   */
  private static JSONObject data;
  /**
   * The file name the cached image was read for, so the file is read again only when the named
   * file changes.
   */
  private static String watermarkFile;
  private static Image watermarkImage;

  public static synchronized TradingPrefs getTradingPrefs()
  {
    if (tradingPrefs == null) tradingPrefs = new TradingPrefs();
    return tradingPrefs;
  }

  public static synchronized DisplaySettings getDisplaySettings()
  {
    // Read once; later changes to display.json are not seen by this cached object.
    if (displaySettings == null) displaySettings = new DisplaySettings(Workspace.read("display"));
    return displaySettings;
  }

  private static synchronized JSONObject data()
  {
    if (data == null) data = Workspace.read("prefs");
    return data;
  }

  private static synchronized void set(String key, Object value)
  {
    data().put(key, value);
    Workspace.write("prefs", data());
  }

  /** Whether a new chart scales to its bars; the same setting as PlatformConfig's "autoScale". */
  public static boolean isAutoScaleDefault()
  {
    return PlatformConfig.getSettings().is("autoScale");
  }

  public static boolean isWatermarkEnabled()
  {
    return data().optBoolean("watermarkEnabled", false);
  }

  /** The image file that the preferences name, or null when none is named or it cannot be read. */
  public static synchronized Image getWatermarkImage()
  {
    String file = data().optString("watermarkImage", null);
    if (file == null) return null;
    // A failed read caches null against the name, so the same file is not retried until another
    // name is stored.
    if (!file.equals(watermarkFile))
    {
      watermarkFile = file;
      try
      {
        // ImageIO.read also gives null when no installed reader knows the format.
        watermarkImage = ImageIO.read(new File(file));
      }
      catch (IOException e)
      {
        watermarkImage = null;
      }
    }
    return watermarkImage;
  }

  public static WatermarkDisplay getWatermarkDisplay()
  {
    // optEnum falls back to the default when the key is absent or holds no constant of the enum.
    return data().optEnum(WatermarkDisplay.class, "watermarkDisplay", WatermarkDisplay.ALL);
  }

  public static Location getWatermarkLocation()
  {
    return data().optEnum(Location.class, "watermarkLocation", Location.BOTTOM_RIGHT);
  }

  public static Insets getWatermarkInsets()
  {
    // One number serves all four sides; the default 5 gives Insets(5, 5, 5, 5).
    int inset = data().optInt("watermarkInset", 5);
    return new Insets(inset, inset, inset, inset);
  }

  public static float getWatermarkAlpha()
  {
    // Stored as a double and narrowed to float; 0.3 when unset.
    return (float) data().optDouble("watermarkAlpha", 0.3);
  }

  public static ExecutionDisplay getExecutionDisplay()
  {
    return data().optEnum(ExecutionDisplay.class, "executionDisplay", ExecutionDisplay.ENTRY_EXIT);
  }

  public static ExecutionSize getExecutionSize()
  {
    return data().optEnum(ExecutionSize.class, "executionSize", ExecutionSize.MEDIUM);
  }

  /** Buys are shown green, else blue. */
  public static boolean isBuyGreen()
  {
    return data().optBoolean("buyGreen", true);
  }

  public static boolean isShowHistoryHover()
  {
    return data().optBoolean("showHistoryHover", true);
  }

  /**
   * Each setter writes prefs.json at once; the quantity, price, profit and pips flags below only
   * read.
   */
  public static void setShowHistoryHover(boolean show)
  {
    set("showHistoryHover", show);
  }

  public static boolean isShowHistoryLines()
  {
    return data().optBoolean("showHistoryLines", true);
  }

  public static void setShowHistoryLines(boolean show)
  {
    set("showHistoryLines", show);
  }

  public static boolean isShowHistoryLabels()
  {
    return data().optBoolean("showHistoryLabels", true);
  }

  public static void setShowHistoryLabels(boolean show)
  {
    set("showHistoryLabels", show);
  }

  public static boolean isShowHistoryInd()
  {
    return data().optBoolean("showHistoryInd", true);
  }

  public static void setShowHistoryInd(boolean show)
  {
    set("showHistoryInd", show);
  }

  public static boolean isShowHistoryQty()
  {
    return data().optBoolean("showHistoryQty", true);
  }

  public static boolean isShowHistoryPrice()
  {
    return data().optBoolean("showHistoryPrice", true);
  }

  public static boolean isShowHistoryPnl()
  {
    return data().optBoolean("showHistoryPnl", true);
  }

  public static boolean isShowHistoryPips()
  {
    return data().optBoolean("showHistoryPips", false);
  }
}
