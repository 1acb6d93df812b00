/*
 * Draws and edits one placed drawing. Points are stored as time and price and converted to screen
 * coordinates on every draw, hit test and move, so the drawing follows scrolling and zooming;
 * createShape and drawExtra are the hooks a kind overrides. Changes from the dialog or the context
 * menu's quick controls land in the shared settings, whose apply callback marks the item dirty and
 * redraws it. toJSON and the static create round-trip a drawing through its id, points and
 * settings.
 */
package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw.graph.TimeAxis;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.ui.draw.graph.GraphPanel;
import com.melsanex.platform.ui.draw6.component.ComponentData;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;

import chartui.ChartInteractive;
import dialogs.ComponentSettingsDialog;
import items.GraphItem;
import model.ComponentSettings;
import render.ItemRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A drawing on the chart: its component, settings and points (time, price). The default renderer
 * strokes the kind's shape with the line attributes and fills it with the fill colour; a kind
 * gives its shape and any text.
 */
public class ComponentRenderer extends GraphItem implements ItemRenderer, ChartInteractive {
  protected final ComponentDescriptorBase data;
  protected final ComponentSettings settings;
  /**
   * Each entry is a two-element array {time, price}; the millisecond time is kept as a double and
   * cast back to long wherever it is read.
   */
  protected final List<double[]> points = new ArrayList<>();
  private Owner owner;

  public ComponentRenderer(ComponentContext ctx, GraphContext context) {
    super(context);
    this.data = ctx.getComponent();
    settings = ctx.getSettings();
    // Every settings.apply() repaints this drawing; a subclass may set its own callback after this
    // one.
    settings.setOnApply(() -> { setDirty(true); redraw(); });
  }

  public ComponentDescriptorBase getData() { return data; }

  public String getId() { return data.getId(); }

  /** The number of points the tool places. */
  public int getPointCount() { return data.getPoints(); }

  public List<double[]> getPoints() { return points; }

  public void addPoint(long time, double price) { points.add(new double[]{time, price}); }

  public ChartPanel getChart() { return (ChartPanel) context.getCanvas(); }

  /** Lock Drawings: the chart's drawings neither move nor change until it is unlocked. */
  public boolean isChartLocked() { return getChart().getViewModel().getSettings().isLockComponents(); }

  /** Whether an alert can be made from the drawing. */
  public boolean supportsAlerts() {
    return false;
  }

  /** Settings opens the drawing's dialog; its quick settings change it at once. */
  @Override
  public void populateContextMenu(ContextMenu menu, Point2D pt) {
    if (isChartLocked()) return;
    MenuItem open = new MenuItem(Resources.getString("LBL_SETTINGS"));
    open.setOnAction(e -> ComponentSettingsDialog.show(this));
    menu.getItems().add(open);
    // A copy of the settings bound to the quick controls: every set is forwarded to the real
    // settings, applied and reported to the chart, so the change shows without opening the dialog.
    ComponentSettings quick = new ComponentSettings(settings.getDescriptor()) {
      @Override
      public void set(String name, Object value) {
        super.set(name, value);
        settings.set(name, value);
        settings.apply();
        getChart().drawingsChanged();
      }
    };
    // Seeds the copy with the current values so the controls open showing them.
    quick.fromJSON(settings.toJSON());
    for (String key : settings.getDescriptor().getQuickSettings()) {
      var d = settings.getDescriptor().get(key);
      // Quick-setting keys that have no descriptor are skipped.
      if (d != null) menu.getItems().add(new CustomMenuItem(new HBox(6, new Label(Resources.getString(d.getName())), d.createControl(quick, true)), false));
    }
    menu.getItems().add(new SeparatorMenuItem());
  }

  @Override
  public ComponentSettings getSettings() { return settings; }

  @Override
  public Owner getOwner() { return owner; }

  public void setOwner(Owner owner) { this.owner = owner; }

  @Override
  public boolean canFlip() { return false; }

  @Override
  public void flip() {}

  @Override
  public boolean canFlipVertical() { return false; }

  @Override
  public void flipVertical() {}

  // ---- points on the screen; a time between bar starts lies between their slots
  protected Point2D screen(double[] p) {
    TimeAxis ta = context.getTimeAxis();
    long t = (long) p[0];
    // Starts at the centre of the bar slot holding t, then shifts by the fraction of a bar that t
    // lies past that bar's start. With one-minute bars and 10-pixel spacing, a time 30 seconds in
    // lands 5 pixels right of the slot centre.
    double x = ta.xFor(t) + ta.getHalfBarWidth();
    if (ta.hasBars()) {
      long start = ta.timeFor(ta.xFor(t) + 0.5);
      x += (t - start) / barMillis(ta) * ta.getBarSpacing();
    }
    return new Point2D.Double(x, context.yFor(p[1]));
  }

  public double[] toPoint(Point2D pt) {
    TimeAxis ta = context.getTimeAxis();
    long t = ta.timeFor(pt.getX());
    // The inverse of screen: the pixel offset from the slot centre, as a fraction of a bar, is
    // added back to the slot's time and rounded to whole milliseconds. Without bars, the time is
    // the slot's own.
    double frac = ta.hasBars() ? (pt.getX() - ta.xFor(t) - ta.getHalfBarWidth()) / ta.getBarSpacing() : 0;
    return new double[]{t + Math.round(frac * barMillis(ta)), context.getPriceScale().toPrice(pt.getY())};
  }

  private static double barMillis(TimeAxis ta) {
    // Every slot is measured with the last bar's size.
    return ta.getLastBar().getBarSize().getSizeMillis();
  }

  protected List<Point2D> screenPoints() {
    List<Point2D> list = new ArrayList<>();
    for (double[] p : points) list.add(screen(p));
    return list;
  }

  /** The kind's outline through its points; by default a line through them. */
  protected Shape createShape(List<Point2D> pts) {
    Path2D path = new Path2D.Double();
    // The path starts at the first point and joins the rest in order; an empty list gives an empty
    // path.
    for (int i = 0; i < pts.size(); i++)
      if (i == 0) path.moveTo(pts.get(i).getX(), pts.get(i).getY());
      else path.lineTo(pts.get(i).getX(), pts.get(i).getY());
    return path;
  }

  /** Text and other parts the kind paints over its shape. */
  protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {}

  /** An enabled colour attribute, else null. */
  protected Color color(String attr) {
    // Non-colour values and disabled colours both give null, which draw and contains treat as no
    // fill.
    return settings.get(attr) instanceof ColorInfo c && c.isEnabled() ? c.getValue() : null;
  }

  /** Its panel is shown, and it is not hidden (or hidden drawings are shown, or it is selected). */
  protected boolean isShown() {
    var vm = getChart().getViewModel();
    // An owner that is a GraphPanel picks a view-model property named "show" plus its id with the
    // first letter capitalised; id "waves" reads "showWaves". Any other owner gives an empty id
    // and skips this check.
    String id = owner instanceof GraphPanel p ? p.getId() : "";
    var show = id.isEmpty() ? null : vm.getProperty("show" + Character.toUpperCase(id.charAt(0)) + id.substring(1));
    // A drawing set hidden still shows while it is selected or while the hiddenComponents property
    // is true.
    boolean hidden = settings.getBoolean("hidden") && !isSelected() && !Boolean.TRUE.equals(vm.getProperty("hiddenComponents").getValue());
    return (show == null || Boolean.TRUE.equals(show.getValue())) && !hidden;
  }

  /** A drawing with an area shows the bars through its fill. */
  protected int fillAlpha() { return 60; }

  @Override
  public Rectangle2D getBounds() {
    // Before any point is placed, the bounds are an empty rectangle at the origin.
    return points.isEmpty() ? new Rectangle2D.Double() : createShape(screenPoints()).getBounds2D();
  }

  @Override
  public boolean contains(Point2D pt) {
    if (points.isEmpty() || !isShown()) return false;
    Shape s = createShape(screenPoints());
    // The outline is widened to an 8-pixel stroke, so a click within about 4 pixels of it hits.
    // The inside counts only when a fill colour is enabled.
    return new BasicStroke(8).createStrokedShape(s).contains(pt) || (color("fillColor") != null && s.contains(pt));
  }

  @Override
  public void moveTo(Point2D pt) {
    // Both the drawing's own locked setting and the chart-wide lock block moving.
    if (settings.getBoolean("locked") || isChartLocked()) return;
    Rectangle2D b = getBounds();
    // The offset is taken from the bounds' top-left corner, so pt becomes the new corner. Each
    // point is shifted in screen space and converted back to time and price.
    double dx = pt.getX() - b.getX(), dy = pt.getY() - b.getY();
    for (double[] p : points) {
      Point2D s = screen(p);
      double[] n = toPoint(new Point2D.Double(s.getX() + dx, s.getY() + dy));
      p[0] = n[0];
      p[1] = n[1];
    }
  }

  @Override
  public boolean isResizable() { return true; }

  /** The index of the point whose square (drawn when selected) holds pt, else -1. */
  public int pointAt(Point2D pt) {
    List<Point2D> pts = screenPoints();
    // A 3-pixel tolerance each way matches the 6-pixel squares that draw paints at each point when
    // selected; the first match wins.
    for (int i = 0; i < pts.size(); i++)
      if (Math.abs(pts.get(i).getX() - pt.getX()) <= 3 && Math.abs(pts.get(i).getY() - pt.getY()) <= 3) return i;
    return -1;
  }

  /** Moves one point to pt as placing it does; the others stay. */
  public void movePoint(int i, Point2D pt) {
    if (settings.getBoolean("locked") || isChartLocked()) return;
    points.set(i, toPoint(pt));
    // Apply marks the drawing dirty and redraws it through the callback set in the constructor.
    settings.apply();
  }

  @Override
  public void draw(FXGraphics2D g) {
    if (points.isEmpty() || !isShown()) return;
    List<Point2D> pts = screenPoints();
    Shape s = createShape(pts);
    Color fill = color("fillColor");
    if (fill != null) {
      // The fill is painted before the outline and at fillAlpha, so the outline and the bars show
      // through it.
      g.setColor(UIUtil.withAlpha(fill, fillAlpha()));
      g.fill(s);
    }
    // A "line" setting is required here; its colour and stroke draw the outline.
    LineInfo line = settings.get("line");
    g.setColor(line.getColor());
    g.setStroke(line.getStroke());
    g.draw(s);
    drawExtra(g, pts);
    if (isSelected()) {
      g.setStroke(new BasicStroke(1));
      for (Point2D p : pts) g.draw(new Rectangle2D.Double(p.getX() - 3, p.getY() - 3, 6, 6));
    }
  }

  public JSONObject toJSON() {
    JSONArray pts = new JSONArray();
    // Times are written as longs and prices as doubles, the form create reads back.
    for (double[] p : points) pts.put(new JSONArray().put((long) p[0]).put(p[1]));
    return new JSONObject().put("id", getId()).put("points", pts).put("settings", settings.toJSON());
  }

  /** The drawing stored by toJSON, or null when its component is not registered. */
  public static ComponentRenderer create(GraphContext context, JSONObject json) {
    // The id picks the registered component, whose create builds fresh settings from its defaults
    // and the stored settings. The points are then added in stored order, and a missing "points"
    // array leaves none.
    ComponentData cd = ComponentRegistry.getComponent(json.optString("id"));
    if (cd == null) return null;
    ComponentRenderer r = cd.create(context, json.optJSONObject("settings"));
    JSONArray pts = json.optJSONArray("points", new JSONArray());
    for (int i = 0; i < pts.length(); i++) r.addPoint(pts.getJSONArray(i).getLong(0), pts.getJSONArray(i).getDouble(1));
    return r;
  }
}
