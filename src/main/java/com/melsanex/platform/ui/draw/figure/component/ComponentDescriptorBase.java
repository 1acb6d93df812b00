/*
 * Describes a kind of drawing: its identity, its settings descriptors (defined lazily on first
 * request) and the factory that turns stored JSON into a renderer. create builds a context whose
 * settings start from each descriptor's default and are then overwritten from the JSON. It hands
 * that context to createRenderer, which subclasses override to supply their own shape or figure.
 */
package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.ComponentCategory;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.ui.draw.graph.ChartDefaults;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw6.component.BuiltInComponentData;

import model.ComponentSettings;

import java.awt.Color;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

/** A kind of component: its info, and its settings' descriptors that give a drawing its defaults and dialog. */
public abstract class ComponentDescriptorBase extends BuiltInComponentData {
  protected final float[] dash3 = {3f, 3f};
  protected final SettingsDescriptor settings = new SettingsDescriptor();
  private final ComponentInfo info;
  /**
   * Set after the first getSettingsDescriptor call, so defineSettings runs once per descriptor
   * instance.
   */
  private boolean defined;

  protected ComponentDescriptorBase(ComponentInfo info) {
    this.info = info;
  }

  /** A drawing of the group, named by its id. */
  protected ComponentDescriptorBase(String id, ComponentGroup group) {
    this(new ComponentInfo(id, id, id, group, ComponentCategory.DRAWING));
  }

  public ComponentInfo getInfo() { return info; }

  @Override
  public String getId() { return info.getId(); }

  @Override
  public String getName() {
    // When the resource lookup returns the key unchanged, the id becomes the name: "delta_profile"
    // gives "Delta profile". charAt(0) needs a non-empty id.
    String s = Resources.getString(info.getNameKey());
    if (!s.equals(info.getNameKey())) return s;
    s = getId().replace('_', ' ');
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** The number of points the tool places. */
  public int getPoints() { return 2; }

  public void defineSettings(Defaults defaults) {}

  public SettingsDescriptor getSettingsDescriptor() {
    if (!defined) defineSettings(new ChartDefaults.DefaultSettings());
    defined = true;
    return settings;
  }

  public boolean hasCustomRendering() { return false; }

  public boolean isOverlay() { return false; }

  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc);
  }

  public ComponentInstance createComponent(ChartPanel panel) { return null; }

  /** A drawing with the descriptors' defaults; settings, when given, override them. */
  @Override
  public ComponentRenderer create(GraphContext context, JSONObject json) {
    return createRenderer(createContext(json), context);
  }

  public ComponentContext createContext(JSONObject json) {
    // Calling getSettingsDescriptor first fills the settings field that the loop below iterates.
    // Defaults are set before the JSON is read, so any key missing from the JSON keeps its
    // default, and a null JSON leaves only defaults.
    ComponentSettings s = new ComponentSettings(getSettingsDescriptor());
    for (SettingDescriptor d : settings.getAll()) s.set(d.getKey(), d.getDefaultValue());
    if (json != null) s.fromJSON(json);
    return new ComponentContext(this, s);
  }

  /** True while any of the settings is on. */
  protected static Predicate<SettingsBase> anyOf(String[] keys) {
    // Keys are read on each test, so the predicate follows later changes. An empty array gives
    // false for anyOf and true for allOf.
    return s -> List.of(keys).stream().anyMatch(s::getBoolean);
  }

  /** True while all of the settings are on. */
  protected static Predicate<SettingsBase> allOf(String[] keys) {
    return s -> List.of(keys).stream().allMatch(s::getBoolean);
  }

  protected static Color withAlpha(Color c, int alpha) {
    return UIUtil.withAlpha(c, alpha);
  }

  protected static Color withOpacity(Color c, double opacity) {
    // Opacity from 0 to 1 maps to alpha from 0 to 255; for example, 0.25 gives 63.75, which rounds
    // to 64.
    return withAlpha(c, (int) Math.round(opacity * 255));
  }
}
