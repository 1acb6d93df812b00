/*
 * Adapts a node's mouse and scroll handlers into overridable hooks that do nothing by default. The
 * dragging flag is reset on each press and shared by the handlers. The first drag event raises
 * dragStarted before dragged, the release raises dragEnded only if a drag took place, and a
 * primary click is passed on only when no drag came before it. Popup triggers are checked on both
 * press and release.
 */
package app.chartui;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/** Turns a node's mouse events into calls: a press then a drag starts a drag, its release ends it, with no click after it. */
class CanvasMouseAdapter {
  private boolean dragging;

  /**
   * Sets the node's handlers, replacing any it already had.
   */
  CanvasMouseAdapter(Node target) {
    target.setOnMouseEntered(this::mouseEntered);
    target.setOnMouseExited(this::mouseExited);
    target.setOnMouseMoved(this::mouseMoved);
    target.setOnScroll(this::scrolled);
    target.setOnMousePressed(e -> {
      dragging = false;
      // A press that is a popup trigger goes to popupTriggered instead of mousePressed.
      if (e.isPopupTrigger()) popupTriggered(e); else mousePressed(e);
    });
    target.setOnMouseDragged(e -> {
      if (!dragging) {
        dragging = true;
        dragStarted(e);
      }
      dragged(e);
    });
    target.setOnMouseReleased(e -> {
      if (e.isPopupTrigger()) popupTriggered(e);
      if (dragging) dragEnded(e);
    });
    target.setOnMouseClicked(e -> {
      if (!dragging && e.getButton() == javafx.scene.input.MouseButton.PRIMARY) mouseClicked(e);
    });
  }

  public void dragStarted(MouseEvent e) {}
  public void dragged(MouseEvent e) {}
  public void dragEnded(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseMoved(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void scrolled(ScrollEvent e) {}
  public void popupTriggered(MouseEvent e) {}
}
