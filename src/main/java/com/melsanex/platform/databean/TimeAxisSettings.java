/*
 * Reads the time axis part of the older chart settings, where every key is defined with no
 * default, and carries one fact over to the current chart settings.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.ui.draw.settings.ChartSettings;

import org.json.JSONObject;

/** The time axis part of the older chart settings: its lines, their spacing and the axis spacing. */
public class TimeAxisSettings extends Settings
{
  private static final Definition DEF = new Definition("{showLines:null,lineSpacing:null,axisSpacing:null,showRollLines:null,"
    + "rolloverLines:null,rollMarkerBottom:null,rollMarkerTop:null,midnightLines:null,sodEthLines:null,sodRthLines:null,"
    + "eodEthLines:null,eodRthLines:null,startOfWeekLines:null,startOfMonthLines:null,startOfYearLines:null}");

  /**
   * An empty object, as the chart settings definition passes, gives settings with nothing set.
   */
  public TimeAxisSettings(JSONObject json) { fromJSON(json); }

  @Override
  protected Definition getDefinition() { return DEF; }

  /** The chart settings have no time axis lines of their own: a chart shows its sessions when any session line was on. */
  public void toV7(ChartSettings cs)
  {
    // Only true values count, since is compares with Boolean.TRUE; unset keys read null and leave
    // the sessions setting untouched.
    if (is("sodEthLines") || is("sodRthLines") || is("eodEthLines") || is("eodRthLines")) cs.setShowSessions(true);
  }
}
