/*
 * Static helpers for AWT and JavaFX: colour conversion and alpha, text measuring on one shared
 * off-screen graphics, hand-offs to Tasks and the JavaFX thread, context menus, and moving
 * selected list or table rows while keeping them selected.
 */
package com.melsanex.common.ui;

import com.melsanex.common.Tasks;
import com.melsanex.common.ThemeColor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;

public class UIUtil
{
  // Off-screen graphics used only to measure text
  private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

  /**
   * A mutable global read by getForeground: white text in dark mode, black otherwise.
   */
  public static boolean darkMode = false;

  public static java.awt.Color getForeground()
  {
    return darkMode ? java.awt.Color.WHITE : java.awt.Color.BLACK;
  }

  public static java.awt.Color withOpacity(java.awt.Color c, double opacity)
  {
    // An opacity from 0 to 1 becomes a value from 0 to 255 and goes to the int overload: 0.5
    // rounds 127.5 to 128.
    return withOpacity(c, (int)Math.round(opacity * 255));
  }

  public static String toCss(java.awt.Color c)
  {
    // Alpha becomes a fraction from 0 to 1 with three decimals, so alpha 128 gives 0.502.
    // Locale.US keeps the decimal point a dot, so commas only separate the components.
    return String.format(java.util.Locale.US, "rgba(%d,%d,%d,%.3f)", c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }

  public static void showContextMenu(javafx.scene.control.ContextMenu menu, Node anchor, javafx.scene.input.MouseEvent e)
  {
    menu.show(anchor, e.getScreenX(), e.getScreenY());
  }

  public static Insets insets(double t, double r, double b, double l)
  {
    return new Insets(t, r, b, l);
  }

  public static void setTextColor(Labeled l, ThemeColor color)
  {
    l.setTextFill(color.getColor());
  }

  public static void runLater(Runnable r)
  {
    Platform.runLater(r);
  }

  public static void runAsync(Runnable r)
  {
    Tasks.execute(r);
  }

  // Runs r on the FX thread after ms milliseconds.
  public static void runLaterDelayed(Runnable r, long ms)
  {
    Tasks.executeLater(r, ms);
  }

  // True when n is parent or lies inside it.
  public static boolean isDescendant(Node parent, Node n)
  {
    // Walks up the parent chain starting from n, so n itself counts.
    for (Node p = n; p != null; p = p.getParent())
      if (p == parent) return true;
    return false;
  }

  // The colour with its alpha set to alpha (0-255).
  public static java.awt.Color withAlpha(java.awt.Color c, int alpha)
  {
    // Alpha outside 0 to 255 is clamped, so 300 gives 255 and -5 gives 0.
    return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
  }

  // The colour with its own alpha scaled by opacity (0-255).
  public static java.awt.Color withOpacity(java.awt.Color c, int opacity)
  {
    // Integer division rounds down: alpha 200 with opacity 128 gives 200 * 128 / 255 = 100.
    return withAlpha(c, c.getAlpha() * Math.max(0, Math.min(255, opacity)) / 255);
  }

  public static java.awt.Color toAwtColor(Color c)
  {
    // JavaFX components are doubles from 0 to 1, matching the float constructor of java.awt.Color.
    return new java.awt.Color((float)c.getRed(), (float)c.getGreen(), (float)c.getBlue(), (float)c.getOpacity());
  }

  public static Color getAccent(boolean dark)
  {
    return dark ? Color.rgb(100, 170, 255) : Color.rgb(0, 102, 204);
  }

  public static synchronized FontMetrics getFontMetrics(Font f)
  {
    return measure.getFontMetrics(f);
  }

  public static double getTextWidth(String s, Font f)
  {
    // Returns the fractional width from the string bounds; stringWidth gives the integer advance
    // instead.
    return s == null ? 0 : getFontMetrics(f).getStringBounds(s, null).getWidth();
  }

  public static int stringWidth(String s, Font f)
  {
    return s == null ? 0 : getFontMetrics(f).stringWidth(s);
  }

  /** The rectangle between two corners. */
  public static java.awt.geom.Rectangle2D createRectangle(double x1, double y1, double x2, double y2)
  {
    // The corners may come in any order: (10, 5) and (2, 8) give x 2, y 5, width 8 and height 3.
    return new java.awt.geom.Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  public static java.awt.Color getHighlightColor(int alpha)
  {
    return new java.awt.Color(51, 153, 255, alpha);
  }

  public static int getStringWidth(String s, Font f)
  {
    return stringWidth(s, f);
  }

  public static Font getBoldFont(Font f)
  {
    return f.deriveFont(Font.BOLD);
  }

  public static void showContextMenu(javafx.scene.control.ContextMenu menu, javafx.scene.input.ContextMenuEvent e)
  {
    // The event's source must be a Node, because it becomes the menu's anchor.
    menu.show((Node)e.getSource(), e.getScreenX(), e.getScreenY());
  }

  // The index after the last selected item, 0 when nothing is selected.
  public static int getInsertionIndex(ListView view)
  {
    List<Integer> sel = view.getSelectionModel().getSelectedIndices();
    return sel.isEmpty() ? 0 : Collections.max(sel) + 1;
  }

  public static void scrollTo(ListView view, Object item)
  {
    view.scrollTo(item);
  }

  public static void moveItemsUp(ListView view)
  {
    move(view.getItems(), view.getSelectionModel(), -1);
  }

  public static void moveItemsDown(ListView view)
  {
    move(view.getItems(), view.getSelectionModel(), 1);
  }

  public static void moveRowsUp(TableView view)
  {
    move(view.getItems(), view.getSelectionModel(), -1);
  }

  public static void moveRowsDown(TableView view)
  {
    move(view.getItems(), view.getSelectionModel(), 1);
  }

  // Moves the selected items one step (-1 up, 1 down) and keeps them selected; a block at the end stays.
  private static void move(List items, MultipleSelectionModel sm, int dir)
  {
    List<Integer> sel = new ArrayList<>(sm.getSelectedIndices());
    // Sorted so that the first and last entries are the ends of the selected block.
    Collections.sort(sel);
    // Nothing moves when the selection already touches the end it would move toward.
    if (sel.isEmpty() || (dir < 0 ? sel.getFirst() == 0 : sel.getLast() == items.size() - 1)) return;
    // Moving down works from the bottom so each item lands where an unmoved item was. For a b c d
    // with b and c selected, c moves first and then b, giving a d b c. In the other order b would
    // move twice and c not at all.
    if (dir > 0) Collections.reverse(sel);
    // Cleared first, so the index shifts caused by the removals cannot leave stale selections
    // behind.
    sm.clearSelection();
    for (int i : sel)
      items.add(i + dir, items.remove(i));
    // Reselects each item at its new index.
    for (int i : sel)
      sm.select(i + dir);
  }

  public static boolean isDeleteKey(KeyEvent e)
  {
    return e.getCode() == KeyCode.DELETE || e.getCode() == KeyCode.BACK_SPACE;
  }

  public static boolean isKey(KeyEvent e, KeyCode code)
  {
    return e.getCode() == code;
  }
}
