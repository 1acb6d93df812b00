/*
 * One method: the items currently selected on this graph.
 */
package com.melsanex.platform.ui.draw.graph;

import items.GraphItem;

import java.util.List;

/** A graph that owns a selection of items. */
public interface GraphView {
	List<GraphItem> getSelectedItems();
}
