/*
 * Loads settings.json once into a shared object that the symbol list, favourites and search
 * preferences all read and write. Symbols are copied in and out whole; favourites are a live set
 * that saves on add and remove; search preferences read their section afresh on each call, so they
 * always see the current data.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.common.themes.Colors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The saved symbols in their order, the favourites and the search preferences, in settings.json of the workspace. */
public class Settings
{
  /**
   * The whole of settings.json, read on first use; every save writes all of it back.
   */
  private static JSONObject data;
  private static Collection<String> favourites;
  private static SearchPreferences searchPreferences;

  private static synchronized JSONObject data()
  {
    if (data == null) data = Workspace.read("settings");
    return data;
  }

  private static synchronized void save()
  {
    Workspace.write("settings", data());
  }

  public static synchronized List<String> getSymbols()
  {
    List<String> keys = new ArrayList<>();
    // A fresh list on each call; changing it has no effect until it is passed to setSymbols.
    for (Object o : data().optJSONArray("symbols", new JSONArray())) keys.add(o.toString());
    return keys;
  }

  public static synchronized void setSymbols(List<String> keys)
  {
    data().put("symbols", new JSONArray(keys));
    save();
  }

  /** The favourites' keys; adding or removing one saves them. */
  public static synchronized Collection<String> getFavourites()
  {
    if (favourites == null) {
      // Only add and remove are overridden to save; clear or removal through the iterator change
      // the set without writing it.
      favourites = new LinkedHashSet<>() {
        public boolean add(String k) { return saved(super.add(k)); }
        public boolean remove(Object k) { return saved(super.remove(k)); }
        // Rewrites the whole set into "favourites" and saves even when nothing changed, e.g.
        // adding a key already present.
        private boolean saved(boolean changed) {
          data().put("favourites", new JSONArray(this));
          save();
          return changed;
        }
      };
      // Runs over the array read before the first add, so each stored key is re-added in order and
      // each add saves again.
      for (Object o : data().optJSONArray("favourites", new JSONArray())) favourites.add(o.toString());
    }
    return favourites;
  }

  public static synchronized SearchPreferences getSearchPreferences()
  {
    if (searchPreferences == null) searchPreferences = new SearchPreferences();
    return searchPreferences;
  }

  /** What a symbol cell shows; it is its own set of text styles. */
  public static class SearchPreferences
  {
    private JSONObject p()
    {
      // Creates the "search" object on first use without saving; it reaches the file with the next
      // save.
      if (!data().has("search")) data().put("search", new JSONObject());
      return data().getJSONObject("search");
    }

    public SearchPreferences getTextStyles() { return this; }

    public boolean isShowTitle() { return p().optBoolean("showTitle", true); }

    public void setShowTitle(boolean b) { p().put("showTitle", b); save(); }

    public boolean isShowDetails() { return p().optBoolean("showDetails", true); }

    public void setShowDetails(boolean b) { p().put("showDetails", b); save(); }

    public TextStyle getSymbolStyle()
    {
      // Size defaults to 14 and bold to true; the colour is not stored and follows Colors.text()
      // at each call.
      return new TextStyle(FontUtil.font(p().optFloat("symbolSize", 14)), Colors.text()).withBold(p().optBoolean("symbolBold", true));
    }

    public void setSymbolStyle(TextStyle ts)
    {
      // Only size and boldness are kept; the style's colour and font family are dropped.
      p().put("symbolSize", ts.getFont().getSize2D()).put("symbolBold", ts.getFont().isBold());
      save();
    }
  }
}
