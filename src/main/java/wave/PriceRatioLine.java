/*
 * Computes the price level a wave reaches if it moves a set ratio of another stretch of the same
 * drawing. Only Wave creates it, and only after fits has checked that both spans exist.
 */
package wave;

import com.melsanex.platform.common.Enums.WaveRatio;

/** A wave's line at the price that one of its ratios gives. */
public class PriceRatioLine {
  private final Wave wave;
  private final WaveRatio ratio;

  PriceRatioLine(Wave wave, WaveRatio ratio) {
    this.wave = wave;
    this.ratio = ratio;
  }

  /** Turned on for the wave. */
  public boolean isActive() { return wave.isOn("priceRatios", ratio); }

  /** Turned on, on a wave that shows. */
  public boolean isVisible() { return isActive() && wave.isShown(); }

  /** Where the target waves end when they move the ratio of the base waves' move, in their own direction. */
  public double getPrice() {
    String[] l = Wave.legs(ratio);
    double[][] t = wave.span(l[0]), b = wave.span(l[1]);
    // Example: target from 100 rising to 120, base from 80 to 110, ratio 0.618 gives 100 + 1 ×
    // 0.618 × 30 = 118.54; a falling target subtracts instead.
    return t[0][1] + Math.signum(t[1][1] - t[0][1]) * ratio.ratio * Math.abs(b[1][1] - b[0][1]);
  }
}
