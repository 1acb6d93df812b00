/*
 * A chart component instance for a profile component, identified on the panel by that component's
 * id; it adds nothing to ComponentInstance.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentInstance;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

public class ProfilePanel extends ComponentInstance {
  public ProfilePanel(ChartPanel panel, ComponentDescriptorBase component) {
    super(panel, component.getId());
  }
}
