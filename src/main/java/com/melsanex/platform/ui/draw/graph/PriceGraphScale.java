/*
 * Price scale of the price graph that switches tick size and labels when the view model is in
 * relative mode.
 */
package com.melsanex.platform.ui.draw.graph;

/** The price graph's scale: in relative mode prices are changes from the first bar (0.0125 = +1.25%). */
public class PriceGraphScale extends PriceScale {
  public PriceGraphScale(PriceGraph graph) {
    super(graph);
  }

  @Override
  public double getTickSize() {
    // In relative mode one tick is 0.0001, which is 0.01%.
    return context.getViewModel().isRelative() ? 0.0001 : super.getTickSize();
  }

  @Override
  public String format(double value) {
    // Locale.US fixes the decimal point; 0.0125 prints as "1.25%".
    return context.getViewModel().isRelative() ? String.format(java.util.Locale.US, "%.2f%%", value * 100) : super.format(value);
  }
}
