/*
 * Holds the older chart's price indicators keyed by their ids, with no defined keys of its own,
 * and hands them to the current chart settings.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.ui.draw.settings.ChartSettings;

import java.util.ArrayList;

/** The price indicators of the older chart settings, by id. */
public class IndicatorSettings extends Settings
{
  private static final Definition DEF = new Definition("{}");

  @Override
  protected Definition getDefinition() { return DEF; }

  public void set(IndicatorInfo info) { set(info.getId(), info); }

  @SuppressWarnings("unchecked")
  public void toV7(ChartSettings cs)
  {
    // An empty set leaves the chart settings' indicators as they were.
    if (!values.isEmpty()) cs.setIndicators(new ArrayList(values.values()));
  }
}
