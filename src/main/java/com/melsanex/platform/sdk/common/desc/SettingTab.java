/*
 * Holds one tab's rows in display order, mixing String group labels with descriptors;
 * SettingsDescriptor reads rows directly to collect the descriptors.
 */
package com.melsanex.platform.sdk.common.desc;

import java.util.ArrayList;
import java.util.List;

/** A tab of the settings dialog: its descriptors, each group under its label. */
public class SettingTab {
  private final String name;
  final List<Object> rows = new ArrayList<>();

  SettingTab(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public void add(String group, SettingDescriptor... descriptors) {
    // A null or empty group adds the descriptors without a label.
    if (group != null && !group.isEmpty()) rows.add(group);
    rows.addAll(List.of(descriptors));
  }

  /** Group labels (String) and descriptors, in order. */
  public List<Object> getRows() { return rows; }
}
