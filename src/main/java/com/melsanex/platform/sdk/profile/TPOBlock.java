/*
 * Records one period's letter at a TPO level, together with the period's start and end times; the
 * POC, value-area and single-print answers are read live from its level.
 */
package com.melsanex.platform.sdk.profile;

/** One letter of a TPO level: the period in which a bar traded at the level's prices. */
public class TPOBlock
{
  private final TPOLevel level;
  private final int period;
  private final long time;
  private final long endTime;

  TPOBlock(TPOLevel level, int period, long time, long endTime)
  {
    this.level = level;
    this.period = period;
    this.time = time;
    this.endTime = endTime;
  }

  public int getPeriod()
  {
    return period;
  }

  /** A to Z for the first 26 periods, then a to z. */
  public String getLetters()
  {
    // Period 3 gives D and period 27 gives b; from period 52 the lower-case letters repeat, so 52
    // gives a again.
    return String.valueOf((char)(period < 26 ? 'A' + period : 'a' + (period - 26) % 26));
  }

  public String getLetter() { return getLetters(); }

  public long getTime()
  {
    return time;
  }

  public long getStartTime()
  {
    return time;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public boolean isPoc()
  {
    return level.isPOC();
  }

  public boolean isValueArea()
  {
    return level.valueArea;
  }

  public boolean isSinglePrint()
  {
    // True while the level holds only this one letter.
    return level.getTPOCount() == 1;
  }
}
