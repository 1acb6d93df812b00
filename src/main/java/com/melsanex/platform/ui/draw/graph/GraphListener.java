/*
 * Callback for selections on a graph view: one method for graph items with the point, one for any
 * other object.
 */
package com.melsanex.platform.ui.draw.graph;

import items.GraphItem;

import java.awt.geom.Point2D;

/** Told when the user selects an item or an object on a graph. */
public interface GraphListener {
	void itemSelected(GraphView view, GraphItem item, Point2D pt);

	void objectSelected(GraphView view, Object item);
}
