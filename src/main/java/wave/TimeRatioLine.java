package wave;

import com.melsanex.platform.common.Enums.TimeRatio;

/** A wave's line at the time that one of its ratios gives. */
public class TimeRatioLine {
  private final Wave wave;
  private final TimeRatio ratio;

  TimeRatioLine(Wave wave, TimeRatio ratio) {
    this.wave = wave;
    this.ratio = ratio;
  }

  public boolean isActive() { return wave.isOn("timeRatios", ratio); }

  public boolean isVisible() { return isActive() && wave.isShown(); }

  /** When the target waves end when they last the ratio of the base waves' time. */
  public long getTime() {
    String[] l = Wave.legs(ratio);
    double[][] t = wave.span(l[0]), b = wave.span(l[1]);
    return (long) (t[0][0] + ratio.ratio * (b[1][0] - b[0][0]));
  }
}
