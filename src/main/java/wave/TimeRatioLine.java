package wave;

/** A wave's line at the time that one of its ratios gives. */
public abstract class TimeRatioLine {
  public abstract boolean isVisible();
}
