/*
 * Collects a component's setting descriptors: tabs made through addTab, descriptors kept off the
 * dialog, enable dependencies and quick setting keys. getAll puts the invisible descriptors first
 * and then each tab's descriptors in order, and get searches that list by key. The getters return
 * the live lists.
 */
package com.melsanex.platform.sdk.common.desc;

import java.util.ArrayList;
import java.util.List;

/** A component's settings: its dialog's tabs, the invisible ones, dependencies and quick settings. */
public class SettingsDescriptor {
  private final List<SettingTab> tabs = new ArrayList<>();
  private final List<SettingDescriptor> invisible = new ArrayList<>();
  private final List<EnabledDependency> dependencies = new ArrayList<>();
  private final List<String> quickSettings = new ArrayList<>();

  /**
   * Empties all four lists so the descriptor can be filled again.
   */
  public void clear() {
    tabs.clear();
    invisible.clear();
    dependencies.clear();
    quickSettings.clear();
  }

  public void addInvisible(SettingDescriptor d) {
    invisible.add(d);
  }

  public SettingTab addTab(String name) {
    SettingTab tab = new SettingTab(name);
    tabs.add(tab);
    return tab;
  }

  public void addDependency(EnabledDependency d) {
    dependencies.add(d);
  }

  public void addQuickSettings(String... keys) {
    quickSettings.addAll(List.of(keys));
  }

  public List<String> getQuickSettings() { return quickSettings; }

  public List<SettingTab> getTabs() { return tabs; }

  public List<EnabledDependency> getDependencies() { return dependencies; }

  public List<SettingDescriptor> getAll() {
    // Group label strings are skipped, so only descriptors end up in the list.
    List<SettingDescriptor> all = new ArrayList<>(invisible);
    for (SettingTab tab : tabs)
      for (Object row : tab.rows)
        if (row instanceof SettingDescriptor d) all.add(d);
    return all;
  }

  /**
   * Rebuilds the full list and returns the first match, so an invisible descriptor wins over a tab
   * descriptor with the same key; returns null when no key matches.
   */
  public SettingDescriptor get(String key) {
    for (SettingDescriptor d : getAll())
      if (d.getKey().equals(key)) return d;
    return null;
  }
}
