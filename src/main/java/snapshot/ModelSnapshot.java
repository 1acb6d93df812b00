/*
 * Copies a study's settings when built and later compares the copy's value map with the live one.
 * Build it before the update, because isChanged only sees differences made after the copy.
 */
package snapshot;

import app.chart.render.StudyInstance;

import com.melsanex.platform.sdk.common.Settings;

/** A study's settings before an update, so the chart can tell whether anything changed. */
public class ModelSnapshot {
  private final StudyInstance study;
  private final Settings old;

  public ModelSnapshot(StudyInstance study) {
    this.study = study;
    old = study.getSettings().copy();
  }

  public boolean isChanged() { return !old.getValueMap().equals(study.getSettings().getValueMap()); }
}
