/*
 * Defines the settings and the screen geometry of the straight-line tools. It also provides
 * drawingTab, the common first settings tab that the other drawing components in this package
 * build on. The id decides the behaviour: ids containing horizontal or vertical take one point and
 * span to the chart bounds. All other ids take two points and may be extended to the edges.
 * createShape works in screen units against context.getBounds().
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.EnabledDependency;
import com.melsanex.platform.sdk.common.desc.LineDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingTab;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/** The line drawings (line, extended, horizontal and vertical lines). */
public class LineComponent extends ComponentDescriptorBase {
  public LineComponent(String id) {
    super(id, ComponentGroup.LINES);
  }

  @Override
  public int getPoints() { return getId().contains("horizontal") || getId().contains("vertical") ? 1 : 2; }

  @Override
  public void defineSettings(Defaults defaults) {
    SettingTab tab = drawingTab(settings, defaults);
    // Extension defaults to on for ids that begin with ext.
    tab.add("", new BooleanDescriptor("extended", "LBL_EXTEND", getId().startsWith("ext")));
    // extendLeft is offered only for two-point lines and is tied to extended by the dependency
    // below.
    if (getPoints() == 2) {
      tab.add("", new BooleanDescriptor("extendLeft", "LBL_EXTEND_LEFT", false));
      settings.addDependency(new EnabledDependency("extended", "extendLeft"));
    }
  }

  /** The first tab of every drawing: its line, and whether it is locked or hidden. */
  static SettingTab drawingTab(SettingsDescriptor settings, Defaults defaults) {
    // Any settings already defined are cleared first, so callers must add their own descriptors
    // after this call, on the returned tab.
    settings.clear();
    SettingTab tab = settings.addTab("TAB_SETTINGS");
    // The default line uses the defaults' line colour.
    tab.add("", new LineDescriptor("line", "LBL_LINE", new LineInfo(defaults.getLineColor(), 1.5f, null, true), false),
        new BooleanDescriptor("locked", "LBL_LOCK_FIGURE", false), new BooleanDescriptor("hidden", "LBL_HIDE_FIGURE", false));
    // The line setting is also offered as a quick setting.
    settings.addQuickSettings("line");
    return tab;
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      // a line has a price at each time; a vertical line has none
      @Override
      public boolean supportsAlerts() { return !getId().contains("vertical"); }

      @Override
      protected Shape createShape(List<Point2D> pts) {
        // These are the bounds of the drawing area; horizontal and vertical lines run to its
        // edges.
        Rectangle2D r = context.getBounds();
        // With one point, b is a.
        Point2D a = pts.get(0), b = pts.size() > 1 ? pts.get(1) : a;
        boolean ext = settings.getBoolean("extended");
        // A horizontal line runs from a to the right edge, or across the whole width when
        // extended.
        if (getId().contains("horizontal_line")) return new Line2D.Double(ext ? r.getMinX() : a.getX(), a.getY(), r.getMaxX(), a.getY());
        // A vertical line runs from a.y - 40 down to the bottom edge, or over the full height when
        // extended.
        if (getId().contains("vertical_line")) return new Line2D.Double(a.getX(), ext ? r.getMinY() : a.getY() - 40, a.getX(), r.getMaxY());
        // Points less than a unit apart give no usable direction, so the plain segment is returned
        // and the division by the distance below never happens.
        if (a.distance(b) < 1) return new Line2D.Double(a.getX(), a.getY(), b.getX(), b.getY());
        // extended: on past the second point to the edge (and before the first with extendLeft)
        double k = 4 * Math.max(r.getWidth(), r.getHeight()) / a.distance(b), dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        // k makes the extension four times the larger bound dimension, so it always passes the
        // edge. A 1000 by 600 area with points 100 apart gives k = 40, moving the end 40 times
        // (dx, dy) beyond b.
        double x0 = settings.getBoolean("extendLeft") ? a.getX() - dx * k : a.getX(), y0 = settings.getBoolean("extendLeft") ? a.getY() - dy * k : a.getY();
        // The start moves back whenever extendLeft is set, whether or not extended is set as well.
        return ext ? new Line2D.Double(x0, y0, b.getX() + dx * k, b.getY() + dy * k) : new Line2D.Double(x0, y0, b.getX(), b.getY());
      }
    };
  }
}
