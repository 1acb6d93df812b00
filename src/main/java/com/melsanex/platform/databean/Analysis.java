/*
 * Pairs a drawing set's name with a flag marking it as the instrument's default set; both values
 * are fixed once built and are only read back.
 */
package com.melsanex.platform.databean;

/** A named set of drawings of one instrument; the primary one is the instrument's default set. */
public class Analysis
{
  private final String name;
  private final boolean primary;

  public Analysis(String name, boolean primary)
  {
    this.name = name;
    this.primary = primary;
  }

  public String getName()
  {
    return name;
  }

  public boolean isPrimary()
  {
    return primary;
  }
}
