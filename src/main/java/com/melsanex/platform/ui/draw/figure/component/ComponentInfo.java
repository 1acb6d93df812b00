package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.platform.common.Enums.ComponentCategory;

/** What a component is: its id, icon, name and group. */
public class ComponentInfo {
  private final String id, icon, nameKey;
  private final ComponentGroup group;

  public ComponentInfo(String id, String icon, String nameKey, ComponentGroup group, ComponentCategory category) {
    this.id = id;
    this.icon = icon;
    this.nameKey = nameKey;
    this.group = group;
  }

  public String getId() { return id; }

  public String getIcon() { return icon; }

  public String getNameKey() { return nameKey; }

  public ComponentGroup getGroup() { return group; }
}
