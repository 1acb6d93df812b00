/*
 * Base for profile drawings spanning two points in time. loadSettings reads the tick interval and
 * the extend flag, asks the subclass for an empty profile over the span, and feeds it ticks built
 * from the chart's bars or from ticks imported into the workspace. draw rebuilds the profile
 * whenever it is null or empty, then lays out and paints the figure. Applying settings or moving
 * the drawing sets the profile to null, so the next draw recomputes it. The remaining members are
 * small helpers that subclass rows and labels use.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import app.chartui.TextLabel;
import bars.ChartBar;
import dataio.ImportTickDataDialog;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.*;
import com.melsanex.platform.sdk.profile.ProfileBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import model.ComponentSettings;

import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.*;
import java.util.function.Consumer;

import javafx.scene.control.*;

import org.json.JSONArray;

/** A profile of the span between its two points, from the chart's bars or (useBars off) the imported ticks. */
public abstract class ComponentBase extends ComponentRenderer {
  final ComponentContext component;
  ProfileBase profile;
  int tickSize;
  boolean extendRight;
  /**
   * Screen positions of the earlier and later points, with their times, refreshed by layoutFigure.
   */
  Anchor startPoint = new Anchor(), endPoint = new Anchor();

  static class Anchor extends Point2D.Double {
    long time;

    long getTime() { return time; }
  }

  ComponentBase(ComponentContext ctx, GraphContext gc) {
    super(ctx, gc);
    component = ctx;
    // This callback drops the profile and redraws, so the next draw reloads it from the new
    // settings.
    settings.setOnApply(() -> { profile = null; redraw(); });
  }

  public abstract ProfileBase createProfile(long start, long end);

  public void loadSettings() {
    ComponentSettings s = component.getSettings();
    // A tick interval below 1 is raised to 1.
    tickSize = Math.max(1, s.getInt("tickInterval"));
    extendRight = s.getBoolean("extendRight");
    // The span is ordered by time, so the points may be placed in either order; with one point,
    // both ends are the same time.
    long t0 = (long) Math.min(points.get(0)[0], points.getLast()[0]), t1 = (long) Math.max(points.get(0)[0], points.getLast()[0]);
    profile = createProfile(t0, t1);
    // The useBars setting chooses bar-derived ticks; with it off, the imported list is passed
    // without a time filter here.
    for (Tick t : s.is("useBars") ? barTicks(t0, t1) : importedTicks()) profile.add(t);
  }

  // a bar touches each level of its range, its volume shared; an up bar's volume counts at the ask, a down bar's at the bid
  private List<Tick> barTicks(long t0, long t1) {
    List<Tick> list = new ArrayList<>();
    float step = profile.getLevelSize();
    // n counts levels from low to high at the level size, and the small epsilon keeps the top
    // level when the range is an exact multiple. Low 100, high 101 and step 0.25 give n = 5
    // levels, each with a fifth of the volume. Bars outside t0..t1 add nothing because the
    // condition ends the inner loop at once. Side is +1 for an up bar, -1 for a down bar and 0 for
    // a flat one.
    for (ChartBar b : context.getTimeAxis().getBars())
      for (int i = 0, n = (int) ((b.getHigh() - b.getLow()) / step + 1.000001); b.getStartTime() >= t0 && b.getStartTime() <= t1 && i < n; i++)
        list.add(new Tick(b.getStartTime(), b.getLow() + i * step, (float) b.getVolume() / n, (int) Math.signum(b.getClose() - b.getOpen())));
    return list;
  }

  // the ticks imported for the instrument; one above the tick before counts at the ask, below at the bid
  private List<Tick> importedTicks() {
    // The tick file is looked up by the instrument and read as rows of [time, price, volume]; a
    // missing "ticks" array gives no ticks.
    JSONArray a = Workspace.read(ImportTickDataDialog.ticksName(context.getViewModel().getInstrument())).optJSONArray("ticks", new JSONArray());
    List<Tick> list = new ArrayList<>();
    for (int i = 0, side = 0; i < a.length(); i++) {
      float p = a.getJSONArray(i).getFloat(1), last = a.getJSONArray(Math.max(i - 1, 0)).getFloat(1);
      // An unchanged price keeps the previous side. The first tick compares with itself and so
      // starts at 0.
      if (p != last) side = p > last ? 1 : -1;
      list.add(new Tick(a.getJSONArray(i).getLong(0), p, a.getJSONArray(i).getFloat(2), side));
    }
    return list;
  }

  public boolean hasEmptyProfile() {
    return profile == null || profile.isEmpty();
  }

  public void layoutFigure() {
    double[] p0 = points.get(0), p1 = points.getLast();
    // Swaps the points so startPoint holds the earlier time.
    if (p1[0] < p0[0]) {
      p0 = p1;
      p1 = points.get(0);
    }
    startPoint.setLocation(screen(p0));
    startPoint.time = (long) p0[0];
    endPoint.setLocation(screen(p1));
    endPoint.time = (long) p1[0];
    // The bounds span the two points horizontally and the profile's top and bottom prices
    // vertically, in screen coordinates.
    bounds = rectBetween(startPoint.getX(), context.yFor(profile.getTop()), endPoint.getX(), context.yFor(profile.getBottom()));
  }

  public abstract void drawFigure(FXGraphics2D g);
  @Override
  public void draw(FXGraphics2D g) {
    if (points.isEmpty() || !isShown()) return;
    // Loads when the profile is missing or empty. If it is still empty, for example with no bars
    // in the span, nothing is drawn.
    if (hasEmptyProfile()) loadSettings();
    if (hasEmptyProfile()) return;
    layoutFigure();
    drawFigure(g);
  }

  @Override
  public Rectangle2D getBounds() { return bounds; }

  @Override
  public boolean contains(Point2D p) {
    // Hits anywhere inside the figure's bounds, not just on its outline.
    return !hasEmptyProfile() && isShown() && bounds.contains(p);
  }

  @Override
  public void moveTo(Point2D pt) {
    super.moveTo(pt);
    // Moving changes the span, so the profile is rebuilt on the next draw.
    profile = null;
  }

  public void drawOverlay(FXGraphics2D g) {}

  public void drawSelection(FXGraphics2D g) {
    if (!isSelected()) return;
    g.setColor(getDefaults().getLineColor());
    for (Anchor a : new Anchor[] {startPoint, endPoint}) g.draw(createRect(a.getX() - 3, a.getY() - 3, 6, 6));
  }

  @Override
  public void populateContextMenu(ContextMenu menu, Point2D pt) {
    // Subclass items go first and only while the chart is unlocked; the inherited Settings item
    // and quick controls follow.
    if (!isChartLocked()) addContextMenuItems(menu, pt);
    super.populateContextMenu(menu, pt);
  }

  public void addContextMenuItems(ContextMenu menu, Point2D p) {}

  @Override
  public String getTooltip(Point2D pt) { return getToolTip(pt); }

  public String getToolTip(Point2D p) { return null; }

  void addAction(ContextMenu menu, Action action) {
    getChart().getChartInstance().getChartActions().addToContextMenu(menu, action);
  }

  void addToggle(ContextMenu menu, String key, boolean on, Consumer<ComponentSettings> change) {
    CheckMenuItem mi = new CheckMenuItem(getString(key));
    mi.setSelected(on);
    mi.setOnAction(e -> apply(change));
    menu.getItems().add(mi);
  }

  void addRadio(Menu menu, String key, boolean on, Consumer<ComponentSettings> change) {
    addCheckItem(menu, key, on, e -> apply(change));
  }

  /**
   * Changes the shared settings, then applies them, which drops the profile, and tells the chart
   * its drawings changed.
   */
  private void apply(Consumer<ComponentSettings> change) {
    change.accept(settings);
    settings.apply();
    getChart().drawingsChanged();
  }

  GraphContext getGraphContext() { return context; }

  Defaults getDefaults() { return context.getViewModel().getDefaults(); }

  Ticker getTicker() { return context.getViewModel().getTicker(); }

  Instrument getInstrument() { return new Instrument(context.getViewModel().getInstrument(), context.getViewModel().getTimeZone()); }

  TextLabel createLabel(String text, Font font) { return new TextLabel(text, new TextStyle(font, getDefaults().getTextColor())); }

  String formatPrice(double price) { return getTicker().format(price); }

  String formatTime(long time) { return getChart().formatTime(time, true); }

  Rectangle2D rectBetween(double x1, double y1, double x2, double y2) {
    // Normalises any two corners into a rectangle with non-negative width and height.
    return createRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  Rectangle2D rectFromPoints(Point2D a, Point2D b) { return rectBetween(a.getX(), a.getY(), b.getX(), b.getY()); }

  Point2D createPoint(double x, double y) { return new Point2D.Double(x, y); }

  Rectangle2D newRect(double x, double y, double w, double h) { return createRect(x, y, w, h); }

  Rectangle2D createBounds(double x, double y, double w, double h) { return createRect(x, y, w, h); }

  double atLeast(double v, double min) { return Math.max(v, min); }

  double minOf(double a, double b) { return Math.min(a, b); }

  double scaleWidth(double w) { return Math.abs(w); }

  boolean isEmpty(Collection c) { return Util.isEmpty(c); }

  boolean isNotEmpty(Collection c) { return !Util.isEmpty(c); }

  boolean isNullOrEmpty(Collection c) { return Util.isEmpty(c); }

  boolean isNullOrEmpty(String s) { return Util.isEmpty(s); }

  String translate(String key) { return getString(key); }

  double getTextWidth(String s, Font f) { return UIUtil.getTextWidth(s, f); }

  /**
   * A range counts only when both ends are non-negative, so -1 marks a missing end.
   */
  boolean hasValues(int[] range) { return range != null && range[0] >= 0 && range[1] >= 0; }

  double rowHeight(double[] values) {
    // Returns the largest value; the array must have at least one element.
    double max = values[0];
    for (double v : values) max = Math.max(max, v);
    return max;
  }

  void applyLine(FXGraphics2D g, LineInfo line) {
    g.setColor(line.getColor());
    g.setStroke(line.getStroke());
  }
}
