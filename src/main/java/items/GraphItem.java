/*
 * Base for everything painted on a graph. It keeps the item's bounds and its dirty, visible,
 * selected and destroyed flags, and builds context-menu entries. Subclasses override computeLayout
 * and draw, while layout and paint only delegate to them. Nothing in this class clears the dirty
 * flag, so whoever lays the item out must reset it.
 */
package items;

import events.DataEvent;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/**
 * Something drawn on a graph. One dirty flag: layout() (= computeLayout()) runs before the next
 * paint() (= draw()) while it is set.
 */
public class GraphItem {
  protected GraphContext context;
  protected Rectangle2D bounds = new Rectangle2D.Double();
  /**
   * Set by every setBounds and never cleared in this class.
   */
  protected boolean boundsValid = false;
  /**
   * Starts true so a new item is laid out before its first paint.
   */
  private boolean dirty = true;
  private boolean visible = true;
  private boolean selected = false;
  private boolean destroyed = false;

  public GraphItem(GraphContext context) {
    this.context = context;
  }

  public void layout() { computeLayout(); }

  public void computeLayout() {}

  public void paint(FXGraphics2D g) { draw(g); }

  public void draw(FXGraphics2D g) {}

  public boolean isDirty() { return dirty; }

  public void setDirty(boolean b) { dirty = b; }

  public boolean isLayoutDirty() { return isDirty(); }

  /**
   * Layout dirtiness is not tracked on its own: these are aliases of isDirty and setDirty.
   */
  public void setLayoutDirty(boolean b) { setDirty(b); }

  /** Repaints the graph the item is on. */
  public void redraw() {
    if (context != null) context.repaint();
  }

  public Rectangle2D getBounds() { return bounds; }

  public void setBounds(Rectangle2D r) {
    bounds = r;
    boundsValid = true;
  }

  public boolean contains(Point2D pt) { return getBounds().contains(pt); }

  public void moveTo(Point2D pt) {
    Rectangle2D b = getBounds();
    // Keeps the size and moves the top left corner to the point.
    setBounds(new Rectangle2D.Double(pt.getX(), pt.getY(), b.getWidth(), b.getHeight()));
  }

  public double getWidth() { return getBounds().getWidth(); }

  public double getHeight() { return getBounds().getHeight(); }

  protected Rectangle2D createRect(double x, double y, double w, double h) { return new Rectangle2D.Double(x, y, w, h); }

  /**
   * Skips null entries; if none are left it returns an empty rectangle at the origin instead of
   * null.
   */
  protected Rectangle2D union(Rectangle2D[] rects) {
    Rectangle2D r = null;
    for (Rectangle2D rect : rects) {
      if (rect == null) continue;
      // The first rectangle is cloned, so the union written into r never changes a caller's
      // rectangle.
      if (r == null) r = (Rectangle2D) rect.clone();
      else Rectangle2D.union(r, rect, r);
    }
    return r == null ? new Rectangle2D.Double() : r;
  }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean b) {
    // An unchanged value returns early, so onHiddenChanged is called, with the inverse of visible,
    // only on a real change.
    if (visible == b) return;
    visible = b;
    onHiddenChanged(!b);
  }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean b) {
    // As with visibility, the hook is called only when the flag actually flips.
    if (selected == b) return;
    selected = b;
    onSelectionChanged(b);
  }

  public void onSelectionChanged(boolean selected) {}

  public void onHiddenChanged(boolean hidden) {}

  /** False when the item lies outside the time range shown, so the paint loop skips it. */
  public boolean isVisibleInAxis() { return true; }

  public boolean isResizable() { return false; }

  public boolean canDrag() { return false; }

  /**
   * A new load only marks the item dirty; the recompute waits for the next layout.
   */
  public void onDataLoaded(DataEvent event) { setDirty(true); }

  public void clearCache() {}

  /**
   * Only sets the flag; the context and bounds are left in place.
   */
  public void destroy() { destroyed = true; }

  public boolean isDestroyed() { return destroyed; }

  public String getString(String key) { return Resources.getString(key); }

  // ---- context menu helpers
  protected MenuItem addActionItem(ContextMenu menu, Enums.Action action, EventHandler<ActionEvent> handler) {
    MenuItem mi = new MenuItem(action.getText());
    // The action supplies both the menu text and the accelerator shown beside it.
    mi.setAccelerator(action.getAccelerator());
    mi.setOnAction(handler);
    menu.getItems().add(mi);
    return mi;
  }

  protected Menu addSubMenu(ContextMenu menu, String key) {
    Menu m = new Menu(getString(key));
    menu.getItems().add(m);
    return m;
  }

  protected MenuItem addMenuItem(Menu menu, String key, EventHandler<ActionEvent> handler) {
    MenuItem mi = new MenuItem(getString(key));
    mi.setOnAction(handler);
    menu.getItems().add(mi);
    return mi;
  }

  protected void addSeparator(Menu menu) {
    menu.getItems().add(new SeparatorMenuItem());
  }

  protected CheckMenuItem addCheckItem(Menu menu, String key, boolean checked, EventHandler<ActionEvent> handler) {
    CheckMenuItem mi = new CheckMenuItem(getString(key));
    mi.setSelected(checked);
    mi.setOnAction(handler);
    menu.getItems().add(mi);
    return mi;
  }
}
