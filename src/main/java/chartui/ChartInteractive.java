/*
 * Lets a graph item react to the mouse. Every method has an empty default, so items implement only
 * what they need, and getTooltip defaults to null.
 */
package chartui;

import java.awt.geom.Point2D;

import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseEvent;

/** A graph item that takes the mouse: the graph routes presses, clicks, menus and tooltips to it. */
public interface ChartInteractive {
  default void onMousePressed(MouseEvent e, Point2D pt) {}

  default void onMouseReleased(MouseEvent e, Point2D pt) {}

  default void onMouseClicked(MouseEvent e, Point2D pt) {}

  default void populateContextMenu(ContextMenu menu, Point2D pt) {}

  default String getTooltip(Point2D pt) { return null; }
}
