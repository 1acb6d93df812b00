package wave;

/** A wave's line at the price that one of its ratios gives. */
public abstract class PriceRatioLine {
  public abstract boolean isVisible();

  public abstract boolean isActive();
}
