/*
 * Lays out and paints the symbol cells of a SymbolSearchPopup on a canvas. reload rebuilds cells
 * and section headers top to bottom, and each section adds to contentHeight. redraw paints
 * everything and is called after any scroll, hover, press or click that changes a cell. Drag state
 * (draggedCell, dragPoint, dropTarget, dropIndicator) is set elsewhere. updateDropTarget turns
 * dragPoint into the nearest saved-symbol cell and a side of it.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.common.FontUtil;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;

/**
 * The symbol cells on a canvas: the results of a search, or with no text the favourites and the
 * saved symbols (these can be dragged into another order). Cells lie in content coordinates that
 * scroll by scrollOffset inside viewBounds; the scroll bar and the range strip lie outside it.
 */
class SymbolGrid {
  /**
   * GAP is the margin around and between cells, and HEADER is the height a section header adds to
   * the content.
   */
  static final double GAP = 8, HEADER = 22;
  final SymbolSearchPopup host;
  final Node canvas;
  /**
   * scrollOffset always stays between 0 and contentHeight minus the view height, or is 0 when the
   * content fits.
   */
  double scrollOffset, contentHeight;
  /**
   * With a 494 by 320 canvas, the view is 482 by 308, the scroll bar is the 12-wide strip at x
   * 482, and the range strip is the 12-high strip at y 308.
   */
  Rectangle2D viewBounds, scrollbarBounds, rangeBounds, dropIndicator;
  final List<SymbolCell> cells = new ArrayList<>();
  final Collection<SymbolCell> draggableCells = new ArrayList<>();
  /**
   * Each entry holds the header text and its top y in content coordinates.
   */
  final List<Object[]> headers = new ArrayList<>();
  /**
   * draggedCell is the cell being moved. dropTarget is the saved-symbol cell it would land next
   * to, and dropAfter tells which side.
   */
  SymbolCell draggedCell, dropTarget;
  boolean dropAfter;
  Point2D dragPoint;
  MWInstrument highlighted;

  SymbolGrid(SymbolSearchPopup host, Canvas canvas) {
    this.host = host;
    this.canvas = canvas;
    // Twelve pixels are kept on the right for the scroll bar and at the bottom for the range
    // strip.
    double w = canvas.getWidth() - 12, h = canvas.getHeight() - 12;
    viewBounds = host.createRect(0, 0, w, h);
    scrollbarBounds = host.createRect(w, 0, 12, h);
    rangeBounds = host.createRect(0, h, w, 12);
  }

  /** Builds the cells from the results, or from the favourites and the saved symbols. */
  void reload() {
    cells.clear();
    draggableCells.clear();
    headers.clear();
    contentHeight = 0;
    List<MWInstrument> results = host.results.get();
    // A non-null result list replaces both sections, and it has no header and cannot be dragged.
    if (results != null) {
      add(null, results, false);
    } else {
      add("LBL_FAVOURITES", SymbolSearchPopup.resolve(Settings.getFavourites()), false);
      add("LBL_SAVED_SYMBOLS", SymbolSearchPopup.getSymbols(), true);
    }
    // scrollBy(0) clamps the old offset to the new content height and repaints.
    scrollBy(0);
  }

  private void add(String header, List<MWInstrument> list, boolean draggable) {
    if (header != null) {
      // The header text sits 4 pixels below the section's top, and the cells start HEADER pixels
      // lower.
      headers.add(new Object[] {host.getText(header), contentHeight + 4});
      contentHeight += HEADER;
    }
    // This is how many cells fit across the view. A 482-wide view with 150-wide cells and gaps of
    // 8 gives (482 - 8) / 158 = 3 columns.
    int cols = (int) ((viewBounds.getWidth() - GAP) / (SymbolSearchPopup.getCellWidth() + GAP));
    for (int n = 0; n < list.size(); n++) {
      // Cells fill row by row. With 3 columns, cell 4 lands in column 1 and row 1, at x = 8 + 158
      // = 166 and y = section top + 8 + 66.
      double x = GAP + (n % cols) * (SymbolSearchPopup.getCellWidth() + GAP);
      double y = contentHeight + GAP + (n / cols) * (SymbolSearchPopup.getCellHeight() + GAP);
      SymbolCell c = new SymbolCell(this, list.get(n), x, y);
      cells.add(c);
      if (draggable) draggableCells.add(c);
    }
    // Whole rows are counted, rounded up. Seven cells in 3 columns make 3 rows, which add 8 + 3 ×
    // 66 = 206.
    contentHeight += GAP + Math.ceil(list.size() / (double) cols) * (SymbolSearchPopup.getCellHeight() + GAP);
  }

  void refresh() {
    redraw();
  }

  void redraw() {
    Canvas c = (Canvas) canvas;
    FXGraphics2D g = new FXGraphics2D(c.getGraphicsContext2D());
    g.setColor(host.gray(UIUtil.darkMode ? 40 : 250));
    g.fill(host.createRect(0, 0, c.getWidth(), c.getHeight()));
    g.clip(viewBounds);
    g.translate(0, -scrollOffset);
    TextStyle hs = new TextStyle(FontUtil.font(11f), Colors.text());
    for (Object[] h : headers) host.createTextLabel((String) h[0], hs).draw(g, GAP, (Double) h[1]);
    // The notice shows only after a provider search whose result came back empty.
    if (host.searchPerformed && host.results.get().isEmpty()) host.createTextLabel(host.getText("LBL_NO_SYMBOLS"), hs).draw(g, GAP, GAP);
    for (SymbolCell cell : cells) {
      if (!cell.isInView()) continue;
      cell.draw(g);
      if (cell.instrument == highlighted) {
        g.setColor(UIUtil.toAwtColor(UIUtil.getAccent(UIUtil.darkMode)));
        g.drawRoundRectangle(cell.bounds.getX(), cell.bounds.getY(), cell.bounds.getWidth(), cell.bounds.getHeight(), 5, 5);
      }
    }
    if (dropIndicator != null) {
      g.setColor(UIUtil.toAwtColor(UIUtil.getAccent(UIUtil.darkMode)));
      g.fill(dropIndicator);
    }
    // The dragged cell is painted at the pointer after the other cells, so it stays on top of
    // them.
    if (draggedCell != null && dragPoint != null) draggedCell.drawAt(g, dragPoint);
    // Tooltips are painted after all cells and the dragged cell, so none of these covers them.
    for (SymbolCell cell : cells) cell.drawTooltip(g);
    g.translate(0, scrollOffset);
    g.setClip(null);
    // the scroll bar's thumb, and the range strip's bar showing the part of the content in view
    double total = Math.max(contentHeight, viewBounds.getHeight());
    g.setColor(host.gray(UIUtil.darkMode ? 120 : 190));
    // For example, with 616 of content and an offset of 154, the thumb starts at 154 / 616 × 308 =
    // 77 and is 308 / 616 × 308 = 154 long. The range strip's bar starts at 120.5 and is 241 wide.
    g.fill(host.toRoundRect(host.createRect(scrollbarBounds.getX() + 3, scrollOffset / total * scrollbarBounds.getHeight(), 6,
        viewBounds.getHeight() / total * scrollbarBounds.getHeight())));
    g.fill(host.toRoundRect(host.createRect(scrollOffset / total * rangeBounds.getWidth(), rangeBounds.getY() + 3,
        viewBounds.getHeight() / total * rangeBounds.getWidth(), 6)));
  }

  void scrollBy(double d) {
    // The upper bound is taken first. When the content is shorter than the view, that bound is
    // negative, and Math.max then brings the offset to 0.
    scrollOffset = Math.max(0, Math.min(scrollOffset + d, contentHeight - viewBounds.getHeight()));
    redraw();
  }

  // The range strip lies across the grid: moving along it scrolls the content.
  void scrollHorizontallyBy(double d) {
    scrollBy(d);
  }

  SymbolCell getCellAt(Point2D p) {
    for (SymbolCell c : cells)
      if (c.containsPoint(p.getX(), p.getY())) return c;
    return null;
  }

  SymbolCell findCell(Point2D p) {
    return getCellAt(p);
  }

  /** The saved symbol's cell nearest the drag point, and the side of it to drop on. */
  void updateDropTarget() {
    dropTarget = null;
    dropIndicator = null;
    double best = Double.MAX_VALUE;
    for (SymbolCell c : draggableCells) {
      // The distance is measured between the drag point and the cell's centre, so the nearest
      // saved-symbol cell becomes the target.
      double d = dragPoint.distance(c.bounds.getCenterX(), c.bounds.getCenterY());
      if (d < best) {
        best = d;
        dropTarget = c;
      }
    }
    if (dropTarget == null) return;
    // A point right of the target's centre means the cell drops after the target.
    dropAfter = dragPoint.getX() > dropTarget.bounds.getCenterX();
    Rectangle2D b = dropTarget.bounds;
    // The indicator is a bar 3 wide, placed in the 2-pixel gap outside the right edge (maxX + 2)
    // or the left edge (x − 5 to x − 2).
    dropIndicator = host.createRect(dropAfter ? b.getMaxX() + 2 : b.getX() - 5, b.getY(), 3, b.getHeight());
  }

  void updateHover(double x, double y) {
    run(SymbolCell::hoverAt, x, y);
  }

  void updatePressed(double x, double y) {
    run(SymbolCell::pressAt, x, y);
  }

  void handleClick(double x, double y) {
    run(SymbolCell::clickAt, x, y);
  }

  /**
   * Every cell is tested, because |= never skips the remaining tests, so each cell can clear its
   * own hover or pressed state. The grid repaints once, and only if some cell reported a change.
   */
  private void run(HitTest test, double x, double y) {
    boolean changed = false;
    // The loop walks a copy of the cells, so it is unaffected if a test changes the cell list.
    for (SymbolCell c : new ArrayList<>(cells)) changed |= test.doCheck(c, x, y);
    if (changed) redraw();
  }
}
