/*
 * Holds an instrument and four flags fixed at construction; nothing in this class changes them
 * afterwards.
 */
package com.melsanex.platform.databean;

/** A price alert on an instrument. */
public class Alert
{
  private final MWInstrument instrument;
  private final boolean global;
  private final boolean replay;
  private final boolean component;
  private final boolean study;

  /**
   * The flags come in the order global, replay, component, study; swapping two booleans still
   * compiles, so call sites must keep this order.
   */
  public Alert(MWInstrument instrument, boolean global, boolean replay, boolean component, boolean study)
  {
    this.instrument = instrument;
    this.global = global;
    this.replay = replay;
    this.component = component;
    this.study = study;
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  /** Shown on every chart of the instrument, not only the one it was made on. */
  public boolean isGlobal()
  {
    return global;
  }

  public boolean isReplay()
  {
    return replay;
  }

  /** Made by a chart component; the component moves it, not the user. */
  public boolean isComponent()
  {
    return component;
  }

  /** Made by a study; the study moves it, not the user. */
  public boolean isStudy()
  {
    return study;
  }
}
