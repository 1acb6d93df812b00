/*
 * Holds the facts of one triggered alert, fixed at construction: its instrument, whether it fired
 * during replay, and the graph it was made on.
 */
package com.melsanex.platform.databean;

/** An alert that has triggered. */
public class AlertHistory
{
  private final MWInstrument instrument;
  private final boolean replay;
  private final int graphId;

  public AlertHistory(MWInstrument instrument, boolean replay, int graphId)
  {
    this.instrument = instrument;
    this.replay = replay;
    this.graphId = graphId;
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  public boolean isReplay()
  {
    return replay;
  }

  /** The graph the alert was made on; 0 for none. */
  public int getGraphId()
  {
    return graphId;
  }
}
