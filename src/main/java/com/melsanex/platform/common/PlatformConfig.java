/*
 * Loads config.json once into a shared JSONObject and hands out views onto it: lazily made
 * Preferences and Settings over their sections, an observable list of recent bar sizes, and tool
 * groups rebuilt on each call. Writers change the shared object and then save it whole, so any
 * save also writes changes that other views made. Preference properties and bar sizes save
 * themselves on change; fireChanged only notifies listeners and saves nothing.
 */
package com.melsanex.platform.common;

import actions.ActionKey;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The platform configuration, kept in config.json of the workspace. */
public class PlatformConfig
{
  /**
   * The whole of config.json, read on first use; every view below reads and writes this one
   * object.
   */
  private static JSONObject data;
  private static Preferences preferences;
  private static Settings settings;
  private static ObservableList<BarSize> recentBarSizes;
  private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

  private static synchronized JSONObject data()
  {
    if (data == null) data = Workspace.read("config");
    return data;
  }

  /**
   * A missing section is added empty but not saved; it reaches the file with the next save of any
   * value.
   */
  private static synchronized JSONObject section(String key)
  {
    if (!data().has(key)) data.put(key, new JSONObject());
    return data.getJSONObject(key);
  }

  private static synchronized void save()
  {
    Workspace.write("config", data());
  }

  /** The user's chart preferences. */
  public static class Preferences
  {
    /**
     * Field initialisers run in order, so prefs must stay above the properties that read it.
     */
    private final JSONObject prefs = section("preferences");
    private final BooleanProperty crossHair = property("crossHair", true);
    private final BooleanProperty lockScroll = property("lockScroll", false);
    private final BooleanProperty lockStudies = property("lockStudies", false);

    private BooleanProperty property(String key, boolean def)
    {
      BooleanProperty p = new SimpleBooleanProperty(prefs.optBoolean(key, def));
      // Each change writes the new value into the section and saves the whole file at once.
      p.addListener((o, ov, nv) -> {
        prefs.put(key, nv);
        save();
      });
      return p;
    }

    /** The mouse mode a chart starts in, or null for plain selection. */
    public ActionKey getDefaultMode()
    {
      String mode = prefs.optString("defaultMode", null);
      // No stored mode gives null; a stored name is turned into the action by Action.valueOf.
      return mode == null ? null : Action.valueOf(mode);
    }

    public BooleanProperty crossHairProperty()
    {
      return crossHair;
    }

    public BooleanProperty lockScrollProperty()
    {
      return lockScroll;
    }

    public BooleanProperty lockStudiesProperty()
    {
      return lockStudies;
    }

    public boolean isShowFuturePoints()
    {
      return prefs.optBoolean("showFuturePoints", true);
    }

    public boolean isNoFuturePoints()
    {
      return prefs.optBoolean("noFuturePoints", false);
    }
  }

  /** Named on/off settings. */
  public static class Settings
  {
    /**
     * Only autoScale and gapFlag default to true; any other unstored name reads false, e.g.
     * is("restartDaily") on a new workspace.
     */
    private static final JSONObject DEFAULTS = new JSONObject().put("autoScale", true).put("gapFlag", true);
    private final JSONObject values = section("settings");

    public boolean is(String name)
    {
      return values.optBoolean(name, DEFAULTS.optBoolean(name));
    }

    /** A rescale keeps the gap right of the last bar. */
    public boolean getGapFlag()
    {
      return is("gapFlag");
    }

    public boolean isRestartDaily()
    {
      return is("restartDaily");
    }

    public boolean isUseHistorical()
    {
      return is("useHistorical");
    }
  }

  public static synchronized Preferences getPreferences()
  {
    if (preferences == null) preferences = new Preferences();
    return preferences;
  }

  public static synchronized Settings getSettings()
  {
    if (settings == null) settings = new Settings();
    return settings;
  }

  /** The bar sizes used last, the latest first; a change is saved. */
  public static synchronized ObservableList<BarSize> getRecentBarSizes()
  {
    if (recentBarSizes == null)
    {
      JSONArray stored = data().optJSONArray("recentBarSizes");
      recentBarSizes = FXCollections.observableArrayList();
      // Sizes are stored as minutes and rebuilt with BarSize.minute, so a stored 60 becomes a
      // 60-minute bar size.
      for (int i = 0; stored != null && i < stored.length(); i++) recentBarSizes.add(BarSize.minute(stored.getInt(i)));
      // Added after the stored sizes are loaded, so loading triggers no save; afterwards any
      // change rewrites the whole array.
      recentBarSizes.addListener((ListChangeListener<BarSize>) c -> {
        JSONArray a = new JSONArray();
        for (BarSize bs : recentBarSizes) a.put(bs.minutes());
        data().put("recentBarSizes", a);
        save();
      });
    }
    return recentBarSizes;
  }

  /** The user's groups of drawing tools. */
  public static List<ToolGroup> getToolGroups()
  {
    // Built anew on every call, so changing the returned list leaves the configuration unchanged.
    List<ToolGroup> groups = new ArrayList<>();
    JSONArray stored = data().optJSONArray("toolGroups");
    for (int i = 0; stored != null && i < stored.length(); i++)
    {
      JSONObject g = stored.getJSONObject(i);
      List<String> ids = new ArrayList<>();
      // A group without ids gets an empty list; a group without a name makes getString throw
      // JSONException.
      for (Object id : g.optJSONArray("ids", new JSONArray())) ids.add((String) id);
      groups.add(new ToolGroup(g.getString("name"), ids));
    }
    return groups;
  }

  public static void addConfigListener(ConfigListener l)
  {
    listeners.add(l);
  }

  public static void removeConfigListener(ConfigListener l)
  {
    listeners.remove(l);
  }

  /** Tells the listeners that a part of the configuration changed. */
  public static void fireChanged(ConfigOption option)
  {
    // Iterates a snapshot of the copy-on-write list, so a listener may add or remove listeners
    // during a notification.
    for (ConfigListener l : listeners) l.updated(option);
  }
}
