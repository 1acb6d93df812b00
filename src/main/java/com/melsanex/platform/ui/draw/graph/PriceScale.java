/*
 * Maps prices to y pixels and back for one graph, linear or semi-log, with fixed pixel margins at
 * the top and bottom. For example, a pixel height of 120 with margins of 10 gives an inner height
 * of 100; a range of 90 to 110 then gives 0.2 per pixel, and toY(100) is 10 + 10 / 0.2 = 60. Any
 * change to the range, margins or height calls invalidatePaint on the graph, so items lay out
 * again. The scale also keeps the named tracks shown on the axis.
 */
package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.IndicatorInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Price <-> pixel mapping of a graph. setRange(bottom, top) sets the prices drawn at the inner edges
 * of the top and bottom margins (in pixels); getMin()/getMax() are the prices at the graph's bottom
 * and top edge. Also holds the price axis tracks.
 */
public class PriceScale {
  protected final GraphContext context;
  private double bottom, top;
  private double topMargin = 10, bottomMargin = 10;
  private double pixelHeight;
  /**
   * Kept in insertion order; putting an id again updates the track but keeps its place.
   */
  private final Map<String, TrackData> tracks = new LinkedHashMap<>();

  public PriceScale(GraphContext context) {
    this.context = context;
  }

  public boolean setRange(double min, double max) {
    // Swapped so bottom is never above top, whatever order the caller uses.
    if (max < min) {
      double t = min;
      min = max;
      max = t;
    }
    // a flat range (one price) is opened by a tick each way so the mapping stays defined
    if (max == min) {
      min -= getTickSize();
      max += getTickSize();
    }
    // An unchanged range returns false and leaves the items alone.
    if (min == bottom && max == top) return false;
    bottom = min;
    top = max;
    context.invalidatePaint();
    return true;
  }

  public double getTop() { return top; }

  public double getBottom() { return bottom; }

  public double getRange() { return top - bottom; }

  public double getMid() { return (top + bottom) / 2; }

  /**
   * In the example above, the top edge sits at 110 + 10 × 0.2 = 112 and the bottom edge (getMin)
   * at 88.
   */
  public double getMax() { return top + topMargin * getUnitsPerPixel(); }

  public double getMin() { return bottom - bottomMargin * getUnitsPerPixel(); }

  public double getTopMargin() { return topMargin; }

  public void setTopMargin(double m) {
    topMargin = m;
    context.invalidatePaint();
  }

  public double getBottomMargin() { return bottomMargin; }

  public void setBottomMargin(double m) {
    bottomMargin = m;
    context.invalidatePaint();
  }

  public double getPixelHeight() { return pixelHeight; }

  /** The mapping changed (semi-log on or off): items lay out again. */
  public void setDirty(boolean dirty) { if (dirty) context.invalidatePaint(); }

  public void setPixelHeight(double h) {
    if (h == pixelHeight) return;
    pixelHeight = h;
    context.invalidatePaint();
  }

  /**
   * Zero or negative until the graph is taller than both margins together.
   */
  private double getInnerHeight() { return pixelHeight - topMargin - bottomMargin; }

  public boolean isReady() { return getInnerHeight() > 0 && top > bottom; }

  public double getUnitsPerPixel() {
    // Zero when there is no inner height, which makes toY return 0 and getPixelsPerTick return 0.
    return getInnerHeight() > 0 ? getRange() / getInnerHeight() : 0;
  }

  public double getPixelsPerTick() {
    double upp = getUnitsPerPixel();
    return upp > 0 ? getTickSize() / upp : 0;
  }

  public double toY(double price) {
    double upp = getUnitsPerPixel();
    // On a log scale, zero or negative prices fall through to the linear formula.
    if (isLog() && price > 0) return topMargin + Math.log(top / price) / Math.log(top / bottom) * getInnerHeight();
    return upp > 0 ? topMargin + (top - price) / upp : 0;
  }

  public double toPrice(double y) {
    // Inverse of the log branch of toY: y = topMargin gives top, and y = topMargin + inner height
    // gives bottom.
    if (isLog()) return top * Math.pow(bottom / top, (y - topMargin) / getInnerHeight());
    return top - (y - topMargin) * getUnitsPerPixel();
  }

  public double toValue(double y) { return toPrice(y); }

  /** Semi-log: equal distances are equal percent changes (positive prices only). */
  private boolean isLog() { return context.getViewModel().isSemiLog() && bottom > 0 && getInnerHeight() > 0; }

  public double getTickSize() {
    MWInstrument instr = context.getViewModel().getInstrument();
    // Falls back to 0.01 when there is no instrument or its minimum tick is not positive.
    return instr != null && instr.getMinTick() > 0 ? instr.getMinTick() : 0.01;
  }

  public double roundToTick(double value) {
    double tick = getTickSize();
    // the second rounding drops the binary noise of the multiplication (100.25000000000001)
    return Math.round(Math.round(value / tick) * tick * 1e10) / 1e10;
  }

  /** The price step of a zoom by the given number of pixels at the current scale. */
  public double getZoomStep(int pixels) { return roundToTick(pixels * getUnitsPerPixel()); }

  /** The range that shows min..max inside the margins, edge to edge of the graph. */
  public double calcRange(double min, double max) {
    double inner = getInnerHeight();
    // In the example scale, 90..110 gives 20 × 120 / 100 = 24; with no inner height the plain
    // difference is returned.
    return inner > 0 ? (max - min) * pixelHeight / inner : max - min;
  }

  /**
   * 100 ticks fitted between the margins, so 1.00 of price with the default tick.
   */
  public double getDefaultRange() { return calcRange(0, 100 * getTickSize()); }

  public String format(double value) {
    MWInstrument instr = context.getViewModel().getInstrument();
    return instr != null ? instr.formatValue(value) : String.valueOf(value);
  }

  /** An account price as the axis shows it. */
  public double toDisplayPrice(double price) { return price; }

  /**
   * The live map, not a copy; changes through it act on the scale.
   */
  public Map<String, TrackData> getTracks() { return tracks; }

  public void addTrack(String id, double value, IndicatorInfo info) { tracks.put(id, new TrackData(id, value)); }

  public void removeTrack(String id) { tracks.remove(id); }

  public void setTrackValue(String id, double value) {
    TrackData t = tracks.get(id);
    // An unknown id is ignored.
    if (t != null) t.setValue(value);
  }
}
