/*
 * Lists the drawing groups and the chart panel type each places its drawings in. Several groups,
 * such as FIBONACCI, HARMONIC and TPO, share the ANALYSIS panel.
 */
package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.platform.common.Enums.PanelType;

/** The groups of components, each with the chart panel its drawings live in. */
public enum ComponentGroup {
  LINES(PanelType.TREND_LINES), MARKERS(PanelType.ANALYSIS), COMMENTARY(PanelType.COMMENTARY), FIBONACCI(PanelType.ANALYSIS),
  HARMONIC(PanelType.ANALYSIS), REGRESSION(PanelType.ANALYSIS), TPO(PanelType.ANALYSIS), WAVES(PanelType.WAVES);

  private final PanelType panel;

  ComponentGroup(PanelType panel) {
    this.panel = panel;
  }

  public PanelType getPanel() { return panel; }
}
