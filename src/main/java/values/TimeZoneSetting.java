/*
 * Pairs a time zone with BaseInfo's enabled flag; the one-argument constructor creates it enabled.
 */
package values;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.util.TimeZone;

/** A chart's own time zone; when disabled the chart uses the global zone. */
public class TimeZoneSetting extends BaseInfo
{
  private final TimeZone timeZone;

  public TimeZoneSetting(TimeZone timeZone)
  {
    this(timeZone, true);
  }

  public TimeZoneSetting(TimeZone timeZone, boolean enabled)
  {
    super(enabled);
    this.timeZone = timeZone;
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }
}
