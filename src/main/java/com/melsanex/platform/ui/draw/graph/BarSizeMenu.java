/*
 * A context menu of bar sizes, listing the recently used ones first and then the rest of
 * IntervalButton.BAR_SIZES. Choosing an item sets that bar size on the graph's view model.
 */
package com.melsanex.platform.ui.draw.graph;

import app.chartui.IntervalButton;

import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/** The bar sizes, the recent ones first; picking one sets the chart's bar size. */
public class BarSizeMenu extends ContextMenu {
  private final PriceGraph graph;

  public BarSizeMenu(PriceGraph graph) {
    this.graph = graph;
    // LinkedHashSet keeps insertion order and drops duplicates, so a recent size is not listed a
    // second time.
    Set<BarSize> sizes = new LinkedHashSet<>(PlatformConfig.getRecentBarSizes());
    sizes.addAll(List.of(IntervalButton.BAR_SIZES));
    for (BarSize bs : sizes) {
      MenuItem mi = new MenuItem(bs.toString());
      mi.setOnAction(e -> graph.getViewModel().setBarSize(bs));
      getItems().add(mi);
    }
  }

  public void show(Point2D screen) {
    // A null position shows nothing.
    if (screen != null) show(graph.getCanvas().getNode(), screen.getX(), screen.getY());
  }
}
