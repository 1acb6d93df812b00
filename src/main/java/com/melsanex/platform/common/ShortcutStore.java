/*
 * Keeps each command key's combination as its KeyCombination name in shortcuts.json, parses it
 * back on lookup, and matches a key event by trying every stored binding.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.draw.graph.StringKey;

import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import org.json.JSONObject;

/** The user's shortcuts: a key combination per command key, kept in shortcuts.json of the workspace. */
public class ShortcutStore
{
  private static JSONObject data;

  private static synchronized JSONObject data()
  {
    if (data == null) data = Workspace.read("shortcuts");
    return data;
  }

  /** The combination of the key; null when it has none. */
  public static synchronized KeyCombination lookup(String key)
  {
    String s = data().optString(key, null);
    return s == null ? null : KeyCombination.valueOf(s);
  }

  /** The key whose combination the event matches; null when none does. */
  public static synchronized String find(KeyEvent e)
  {
    // When several bindings match, the first in the key set's order wins.
    for (String k : data().keySet())
      if (lookup(k).match(e)) return k;
    return null;
  }

  /** Binds neu to the key (none when null); another key that had neu loses it. */
  public static synchronized void replace(StringKey key, KeyCombination old, KeyCombination neu)
  {
    // Unbinds every key holding neu, this key included, so a combination stays on one key; e.g.
    // binding Ctrl+S to B leaves its former owner A with none.
    if (neu != null) data().keySet().removeIf(k -> lookup(k).equals(neu));
    if (neu == null) data().remove(key.key()); else data().put(key.key(), neu.getName());
    Workspace.write("shortcuts", data());
  }
}
