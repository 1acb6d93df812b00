/*
 * A named drawing layer of a chart that answers ItemRenderer's owner and component calls itself.
 * Its front and back moves go to the chart's price graph, where they change the paint order of the
 * matching drawings. The id comes from the subclass and never changes.
 */
package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;

import model.ComponentSettings;
import render.ItemRenderer;

/** A layer of a chart that drawings are added to; one is the selected panel. */
public abstract class GraphPanel implements ItemRenderer.Owner, ItemRenderer.Components {
	protected final ChartPanel chartPanel;
	private final String id;

	protected GraphPanel(ChartPanel chartPanel, String id) {
		this.chartPanel = chartPanel;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void initialize() {
	}

	@Override
	public ItemRenderer.Components getComponents() { return this; }

	@Override
	public void moveToFront(ComponentSettings settings) { move(settings, true); }

	@Override
	public void moveToBack(ComponentSettings settings) { move(settings, false); }

	private void move(ComponentSettings settings, boolean front) {
		// Matching is by identity of the settings object, and every drawing that shares it is
		// moved. Front means painted last, so on top.
		for (ComponentRenderer r : chartPanel.getDrawings())
			if (r.getSettings() == settings) chartPanel.getPriceGraph().moveItem(r, front);
	}
}
