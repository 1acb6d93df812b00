/*
 * Declares what a graph's drawing surface exposes: its JavaFX node, the selected items and the
 * calls that change them, its overlays, link group and analyses, and a repaint request.
 */
package canvas;

import chart.ChartInstance;
import items.GraphItem;
import links.LinkGroup;

import java.util.List;

import javafx.scene.Node;

/** The surface a graph paints on: its node, selection, overlays, link group and analyses. */
public interface GraphCanvas {
  Node getNode();

  List<GraphItem> getSelection();

  void select(GraphItem item);

  void clearSelection();

  List<Overlay> getOverlays();

  LinkGroup getLinkGroup();

  ChartInstance getAnalyses();

  void repaint();
}
