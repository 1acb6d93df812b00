/*
 * Pairs a component kind with one drawing's settings. ComponentDescriptorBase.createContext builds
 * it, and ComponentRenderer reads both parts out of it when constructed.
 */
package com.melsanex.platform.ui.draw.figure.component;

import model.ComponentSettings;

/** What a drawing's renderer is made with: its component and its settings. */
public class ComponentContext {
  private final ComponentDescriptorBase component;
  private final ComponentSettings settings;

  public ComponentContext(ComponentDescriptorBase component, ComponentSettings settings) {
    this.component = component;
    this.settings = settings;
  }

  public ComponentDescriptorBase getComponent() { return component; }

  public ComponentSettings getSettings() { return settings; }
}
