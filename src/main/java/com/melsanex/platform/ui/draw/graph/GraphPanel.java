package com.melsanex.platform.ui.draw.graph;

/** A layer of a chart that drawings are added to; one is the selected panel. */
public abstract class GraphPanel {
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
}
