/*
 * Holds a component kind's identity as final values: its id, the resource key for its name, and
 * its group. ComponentDescriptorBase reads the name key to build the display name.
 */
package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.platform.common.Enums.ComponentCategory;

/** What a component is: its id, name and group. */
public class ComponentInfo {
  private final String id, nameKey;
  private final ComponentGroup group;

  public ComponentInfo(String id, String icon, String nameKey, ComponentGroup group, ComponentCategory category) {
    this.id = id;
    this.nameKey = nameKey;
    this.group = group;
  }

  public String getId() { return id; }

  public String getNameKey() { return nameKey; }

  public ComponentGroup getGroup() { return group; }
}
