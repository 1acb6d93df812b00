/*
 * Keeps alerts and triggered history as two JSON arrays in one lazily loaded workspace document,
 * and writes the whole document back after each change. create records which side of the alert's
 * price the last price is on, as a signum. check re-prices line alerts at the given time and moves
 * to history each alert whose side has changed. Line and Mark draw the live entries and the
 * history entries. Because Line edits its entry in place, a change reaches the alerts array too.
 */
package trading;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import items.GraphItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The price alerts and the alerts that have triggered, kept in the workspace's alerts.json. An
 * alert triggers when the last price crosses its price: it lies on the other side of it than at
 * the check before.
 */
public class Alerts {
  /**
   * Shared by all callers; loaded on first use and then only changed in memory and written back by
   * save.
   */
  private static JSONObject data;

  private static JSONObject data() {
    if (data == null) data = Workspace.read("alerts");
    // A document without alerts gets empty alerts and history arrays before first use.
    if (!data.has("alerts")) data.put("alerts", new JSONArray()).put("history", new JSONArray());
    return data;
  }

  public static JSONArray alerts() { return data().getJSONArray("alerts"); }

  public static JSONArray history() { return data().getJSONArray("history"); }

  private static void save() { Workspace.write("alerts", data()); }

  /** A new alert at the price; side is where the last price lies from it (0 on it). */
  public static JSONObject create(MWInstrument instrument, double price, double last) {
    // Side example: last 105 and price 100 give 1 (above), last 95 gives -1, last 100 gives 0.
    JSONObject alert = new JSONObject().put("symbol", instrument.getSymbol()).put("price", price).put("side", Math.signum(last - price));
    alerts().put(alert);
    save();
    return alert;
  }

  /** An alert on a drawing's line through the points [time, price]: at each check its price is the line's at the time. */
  public static JSONObject create(MWInstrument instrument, JSONArray line, long time, double last) {
    // The first create has already added and saved the alert; the line is put on that same stored
    // object, so it needs a second save.
    JSONObject alert = create(instrument, at(line, time), last).put("line", line);
    save();
    return alert;
  }

  // a line with one point (horizontal) has its price at every time
  private static double at(JSONArray line, long time) {
    // Uses only the first and last points: linear in time between them and extended past either
    // end. For example, [1000, 10] and [2000, 20] at time 1500 give 15.
    JSONArray a = line.getJSONArray(0), b = line.getJSONArray(line.length() - 1);
    double t0 = a.getDouble(0), t1 = b.getDouble(0);
    return t0 == t1 ? a.getDouble(1) : a.getDouble(1) + (b.getDouble(1) - a.getDouble(1)) * (time - t0) / (t1 - t0);
  }

  public static void cancel(MWInstrument instrument) {
    // Goes backwards so that removing an entry does not shift the ones still to visit; it saves
    // even when nothing was removed.
    for (int i = alerts().length() - 1; i >= 0; i--)
      if (alerts().getJSONObject(i).getString("symbol").equals(instrument.getSymbol())) alerts().remove(i);
    save();
  }

  /** Moves the instrument's alerts that the last price has reached to the history; true when one did. */
  public static boolean check(MWInstrument instrument, double last, long time) {
    boolean moved = false;
    // Goes backwards because a triggered alert is removed by index.
    for (int i = alerts().length() - 1; i >= 0; i--) {
      JSONObject a = alerts().getJSONObject(i);
      if (!a.getString("symbol").equals(instrument.getSymbol())) continue;
      if (a.has("line")) a.put("price", at(a.getJSONArray("line"), time));
      double side = a.getDouble("side"), now = Math.signum(last - a.getDouble("price"));
      // An alert created exactly at the last price has side 0; its first check only records the
      // current side, so it cannot trigger at once.
      if (side == 0) a.put("side", now);
      else if (now != side) {
        alerts().remove(i);
        // The history keeps the alert's price, not the last price, and the check time; Mark draws
        // from these two values.
        history().put(new JSONObject().put("symbol", a.getString("symbol")).put("price", a.getDouble("price")).put("time", time));
        moved = true;
      }
    }
    if (moved) save();
    return moved;
  }

  /** A working alert: a dashed line at its price that the move keys move. */
  public static class Line extends AlertLine {
    /**
     * The same object that sits in the alerts array, so setPrice changes the stored alert.
     */
    private final JSONObject entry;
    private final Alert alert;

    public Line(GraphContext context, JSONObject entry, Alert alert) {
      super(context);
      this.entry = entry;
      this.alert = alert;
    }

    @Override
    public Alert getAlert() { return alert; }

    @Override
    public double getPrice() { return entry.getDouble("price"); }

    @Override
    public void setPrice(double price) {
      entry.put("price", price);
      // Every price change is written to the workspace straight away.
      save();
      redraw();
    }

    @Override
    public double getIncrement() { return alert.getInstrument().getMinTick(); }

    @Override
    public Rectangle2D getBounds() {
      // A band 6 px high centred on the line and as wide as the graph, which makes the thin line
      // easier to hit.
      return new Rectangle2D.Double(context.getBounds().getX(), context.yFor(getPrice()) - 3, context.getBounds().getWidth(), 6);
    }

    @Override
    public void moveTo(Point2D pt) {
      // Adds back the 3 that getBounds takes off its top, so a point at the bounds' top maps to
      // the line's own price, then rounds to the tick.
      setPrice(context.getPriceScale().roundToTick(context.getPriceScale().toPrice(pt.getY() + 3)));
    }

    @Override
    public void draw(FXGraphics2D g) {
      double y = context.yFor(getPrice());
      g.setColor(new Color(230, 140, 0));
      // Dashes of 4 on and 4 off; a selected line is 2 px wide instead of 1.
      g.setStroke(new BasicStroke(isSelected() ? 2 : 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{4, 4}, 0));
      g.draw(new Line2D.Double(context.getBounds().getX(), y, context.getBounds().getMaxX(), y));
      // The text starts 160 px left of the right edge, 3 px above the line.
      g.drawString("Alert " + context.getPriceScale().format(getPrice()), (float) context.getBounds().getMaxX() - 160, (float) y - 3);
    }
  }

  /** A triggered alert: a mark at the time and price where it triggered. */
  public static class Mark extends GraphItem {
    private final JSONObject entry;

    public Mark(GraphContext context, JSONObject entry) {
      super(context);
      this.entry = entry;
    }

    @Override
    public void draw(FXGraphics2D g) {
      Point2D p = context.getPoint(entry.getLong("time"), entry.getDouble("price"));
      g.setColor(new Color(150, 150, 150));
      g.setStroke(new BasicStroke(1));
      // An 8 by 8 square centred on the point, with the price 6 px to its right.
      g.draw(new Rectangle2D.Double(p.getX() - 4, p.getY() - 4, 8, 8));
      g.drawString(context.getPriceScale().format(entry.getDouble("price")), (float) p.getX() + 6, (float) p.getY() + 4);
    }
  }
}
