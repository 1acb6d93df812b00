/*
 * Pairs a condition on the settings with the keys of the settings it governs; isEnabled tests the
 * condition against the current settings each time it is called.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.SettingsBase;

import java.util.function.Predicate;

/** Disables (or hides) the targets while the source setting is off or the condition fails. */
public class EnabledDependency {
  private final Predicate<SettingsBase> condition;
  private final String[] targets;
  private boolean hideControl;

  public EnabledDependency(String source, String... targets) {
    // The condition is the source setting's boolean value.
    this(s -> s.getBoolean(source), targets);
  }

  public EnabledDependency(Predicate<SettingsBase> condition, String... targets) {
    this.condition = condition;
    this.targets = targets;
  }

  /**
   * Builds the same dependency as the predicate constructor.
   */
  public static EnabledDependency or(Predicate<SettingsBase> condition, String[] targets) {
    return new EnabledDependency(condition, targets);
  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public EnabledDependency setHideControl(boolean hide) {
    hideControl = hide;
    return this;
  }

  public boolean isHideControl() { return hideControl; }

  public String[] getTargets() { return targets; }

  public boolean isEnabled(SettingsBase settings) {
    return condition.test(settings);
  }
}
