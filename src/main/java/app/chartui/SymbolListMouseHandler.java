/*
 * Turns canvas mouse events into SymbolGrid actions. Before most handlers pass a point on, they
 * add scrollOffset to y when the pointer lies inside viewBounds. A drag gesture runs in three
 * steps. dragStarted picks one target: the scrollbar, the range strip or a draggable cell. dragged
 * then scrolls or updates the drop target, and dragEnded saves a reordered symbol list and clears
 * all drag state. popupTriggered builds a context menu that toggles favourites and assigns a
 * keyboard shortcut to the cell under the pointer.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.databean.MWInstrument;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import app.ui.stencil.ShortcutDialog;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

class SymbolListMouseHandler extends CanvasMouseAdapter {

  SymbolGrid model;
  /**
   * Holds the previous drag point, replaced on every dragged call, so scroll deltas are
   * incremental rather than measured from the press.
   */
  Point2D dragStart = null;
  boolean draggingScrollbar = false;
  boolean draggingRange = false;
  final SymbolSearchPopup host;

  // Constructor
  protected SymbolListMouseHandler(SymbolSearchPopup h, Node canvas, SymbolGrid model) {
    super(canvas);
    this.host = h;
    this.model = model;
  }

  @Override
  public void dragStarted(MouseEvent mp) {
    // Unlike the other handlers, this adds scrollOffset to y without checking viewBounds.
    Point2D pt = host.toPoint(mp.getX(), mp.getY() + model.scrollOffset);
    model.dropIndicator = null;
    model.dropTarget = null;

    SymbolCell cell = model.getCellAt(pt);
    model.draggedCell = null;
    draggingScrollbar = false;
    draggingRange = false;

    // Check whether the press is on the scrollbar, the range strip or a draggable cell
    if (model.scrollbarBounds.contains(mp.getX(), mp.getY())) {
      draggingScrollbar = true;
    } else {
      if (model.rangeBounds.contains(mp.getX(), mp.getY())) {
        draggingRange = true;
      } else {
        if (cell != null && model.draggableCells.contains(cell)) {
          model.draggedCell = cell;
        }
      }
    }

    model.dragPoint = pt;
    model.redraw();

    dragStart = host.getEventPoint(mp);
  }

  @Override
  public void dragged(MouseEvent e) {
    Point2D pt = host.getEventPoint(e);
    model.dragPoint = host.toPoint(e.getX(), e.getY() + model.scrollOffset);

    if (draggingScrollbar) {
      double delta = pt.getY() - dragStart.getY();
      // Scales thumb movement to content movement: with viewBounds 400 px high and a 200 px
      // scrollbar, a 10 px drag scrolls by 20.
      delta = delta * (model.viewBounds.getHeight() / model.scrollbarBounds.getHeight());
      model.scrollBy(delta);
    } else {
      if (draggingRange) {
        // Computed as start minus current, so dragging left gives a positive horizontal scroll.
        double delta = dragStart.getX() - pt.getX();
        model.scrollHorizontallyBy(delta);
      } else if (model.draggedCell != null) {
        model.updateDropTarget();
        model.redraw();
      }
    }
    dragStart = pt;
  }


  @Override
  public void dragEnded(MouseEvent me) {
    // Reorders only when a different cell is dropped onto a target; dropping a cell on itself
    // changes nothing.
    if (model.draggedCell != null && model.dropTarget != null) {
      if (model.draggedCell != model.dropTarget) {
        List<MWInstrument> insts = SymbolSearchPopup.getSymbols();
        List<String> instKeys = new ArrayList<>();
        for (MWInstrument inst : insts) {
          // Builds a key list with each key kept once, in order of first occurrence.
          if (instKeys.contains(inst.getKey())) continue;
          instKeys.add(inst.getKey());
        }
        MWInstrument draggedItem = model.draggedCell.instrument;
        // The dragged key is removed before the target index is looked up. Example: with keys A,
        // B, C, D and A dropped after C, the list becomes B, C, D, C is at 1, dropAfter makes it
        // 2, and the result is B, C, A, D.
        instKeys.remove(draggedItem.getKey());
        int idx = instKeys.indexOf(model.dropTarget.instrument.getKey());
        if (idx >= 0) {
          if (model.dropAfter) idx++;
          if (idx >= instKeys.size()) {
            instKeys.add(draggedItem.getKey());
          } else {
            instKeys.add(idx, draggedItem.getKey());
          }
        }
        // Persists the new order, then reload rebuilds the grid from it.
        Settings.setSymbols(instKeys);
        model.reload();
      }
    }
    // The reset below runs on every drag end, whether or not a drop happened.
    model.dropTarget = null;
    model.draggedCell = null;
    model.dragPoint = null;
    model.dropIndicator = null;

    draggingScrollbar = false;
    draggingRange = false;
    model.redraw();
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    double y = e.getY();
    // Uses the same scroll adjustment as mouseMoved, so entering the canvas updates hover right
    // away.
    if (model.viewBounds.contains(e.getX(), y)) y += model.scrollOffset;
    model.updateHover(e.getX(), y);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    model.canvas.setCursor(com.melsanex.platform.common.Enums.Cursor.DEFAULT.toFxCursor());
    e.consume();
  }

  @Override
  public void mouseClicked(MouseEvent me) {
    double x = me.getX();
    double y = me.getY();
    if (model.viewBounds.contains(x, y)) y += model.scrollOffset;

    model.handleClick(x, y);
    me.consume();
  }

  @Override
  public void mouseMoved(MouseEvent me) {
    model.canvas.setCursor(com.melsanex.platform.common.Enums.Cursor.DEFAULT.toFxCursor());
    double x = me.getX();
    double y = me.getY();
    if (model.viewBounds.contains(x, y)) y += model.scrollOffset;
    model.updateHover(x, y);
    me.consume();
  }

  @Override
  public void mousePressed(MouseEvent me) {
    double x = me.getX();
    double y = me.getY();
    if (model.viewBounds.contains(x, y)) y += model.scrollOffset;
    model.updatePressed(x, y);
    me.consume();
  }

  @Override
  public void scrolled(ScrollEvent e) {

    // Rounds the deltas to integers and flips their sign: a wheel deltaY of -40 scrolls by +40.
    int dx = (int) Math.round(e.getDeltaX()) * -1;
    int dy = (int) Math.round(e.getDeltaY()) * -1;
    // Over the range strip only horizontal deltas scroll it; a purely vertical wheel there falls
    // through to the viewBounds check.
    if (model.rangeBounds.contains(e.getX(), e.getY()) && dx != 0) {
      model.scrollHorizontallyBy(dx);
    } else if (model.viewBounds.contains(e.getX(), e.getY())) {
      model.scrollBy(dy);
    }
    e.consume();
  }

  @Override
  public void popupTriggered(MouseEvent e) {
    double x = e.getX();
    double y = e.getY();
    if (model.viewBounds.contains(x, y)) y += model.scrollOffset;
    Point2D pt = host.toPoint(x, y);
    SymbolCell cell = model.findCell(pt);
    // A right-click outside every cell shows no menu.
    if (cell == null) return;

    ContextMenu menu = new ContextMenu();
    // Offers add or remove depending on current membership; either action reloads and redraws so
    // the grid reflects the change.
    if (!Settings.getFavourites().contains(cell.instrument.getKey())) {
      host.addMenuItem(menu, "LBL_ADD_TO_FAVOURITES", ev -> {
        Settings.getFavourites().add(cell.instrument.getKey());
        model.reload();
        model.redraw();
      });
    } else {
      host.addMenuItem(menu, "LBL_REMOVE_FAVOURITES", ev -> {
        Settings.getFavourites().remove(cell.instrument.getKey());
        model.reload();
        model.redraw();
      });
    }

    // prevKC is captured when the menu is built; the action below compares against this value, not
    // a fresh lookup.
    javafx.scene.input.KeyCombination prevKC = shortcuts.ShortcutRegistry.lookup(cell.getShortcutKey());
    String label = host.getText("LBL_ASSIGN_SHORTCUT");
    if (prevKC != null) {
      // When a shortcut exists, the item label shows its display text instead of the assign label.
      label = host.getText("LBL_SHORTCUT", prevKC.getDisplayText());
    }
    host.addMenuItem(menu, label, ev -> {
      ShortcutDialog d = new ShortcutDialog(cell.getDisplayName(), com.melsanex.common.Enums.Icon.NO_ICON.getGraphic(20), prevKC, cell.getShortcutKey());
      d.showAndWait();
      // Stores the new combination only when the dialog is confirmed and returns a different
      // reference, then reloads and redraws the grid.
      if (!d.isCancelled() && d.getKeyCombination() != prevKC) {
        javafx.scene.input.KeyCombination newKC = d.getKeyCombination();
        com.melsanex.platform.ui.draw.graph.StringKey sk = new com.melsanex.platform.ui.draw.graph.StringKey(cell.getShortcutKey());
        com.melsanex.platform.common.ShortcutStore.replace(sk, prevKC, newKC);
        model.reload();
        model.redraw();
      }
    });

    UIUtil.showContextMenu(menu, model.canvas, e);
  }
}
