/*
 * Holds a start and an end time as a record; the get methods return the same values as the
 * record's own accessors.
 */
package com.melsanex.platform.sdk.common;

/** A time of day range, in milliseconds after midnight. */
public record TimeFrame(long startTime, long endTime)
{
  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }
}
