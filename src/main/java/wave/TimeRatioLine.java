/*
 * Computes the time at which a wave ends if it lasts a set ratio of another stretch of the
 * drawing, measured in screen pixels on the time axis. Only Wave creates it, and only after fits
 * has checked that both spans exist.
 */
package wave;

import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.ui.draw.graph.TimeAxis;

/** A wave's line at the time that one of its ratios gives. */
public class TimeRatioLine {
  private final Wave wave;
  private final TimeRatio ratio;

  TimeRatioLine(Wave wave, TimeRatio ratio) {
    this.wave = wave;
    this.ratio = ratio;
  }

  /**
   * The setting timeRatios holds the names of the turned-on ratios, separated by spaces.
   */
  public boolean isActive() { return wave.isOn("timeRatios", ratio); }

  public boolean isVisible() { return isActive() && wave.isShown(); }

  /** When the target waves end when they last the ratio of the base waves' bars. */
  public long getTime() {
    String[] l = Wave.legs(ratio);
    double[][] t = wave.span(l[0]), b = wave.span(l[1]);
    TimeAxis ta = wave.getChart().getTimeAxis();
    // Example: target starting at x 200, base from x 100 to x 180, ratio 1.0 gives x 280.5, which
    // the axis turns back into a time.
    return ta.timeFor(ta.xFor((long) t[0][0]) + ratio.ratio * (ta.xFor((long) b[1][0]) - ta.xFor((long) b[0][0])) + 0.5);
  }
}
