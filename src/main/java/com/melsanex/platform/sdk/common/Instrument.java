/*
 * Adapts an MWInstrument for studies: it forwards formatting, rounding and tick size, and computes
 * day boundaries in the chart's time zone.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.platform.databean.MWInstrument;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** A chart's instrument as studies see it: prices and trading days in the chart's time zone. */
public class Instrument
{
  private final MWInstrument instrument;
  private final TimeZone timeZone;

  public Instrument(MWInstrument instrument, TimeZone timeZone)
  {
    this.instrument = instrument;
    this.timeZone = timeZone;
  }

  public String format(double value)
  {
    return instrument.formatValue(value);
  }

  public float round(float value)
  {
    return instrument.round(value);
  }

  public double getMinTick()
  {
    return instrument.getMinTick();
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  // A day runs from midnight to midnight in the time zone
  public long getStartOfDay(long time, boolean rth)
  {
    // Maps a time to 00:00 of its local date. For example, 15:30 local gives that date's midnight.
    // On a day whose midnight falls in a DST gap, atStartOfDay picks the first valid time.
    return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), timeZone.toZoneId()).toLocalDate().atStartOfDay(timeZone.toZoneId()).toInstant().toEpochMilli();
  }

  public long getEndOfDay(long time, boolean rth)
  {
    // Adding 36 hours to the day's start always lands in the next day, even on 23- or 25-hour
    // days. One millisecond before the next day's start is this day's last instant.
    return getStartOfDay(getStartOfDay(time, rth) + 36 * 3600000L, rth) - 1;
  }
}
