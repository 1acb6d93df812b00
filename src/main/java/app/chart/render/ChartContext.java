/*
 * What a study's renderers ask of the study's place on a chart: value formatting, selection, plot
 * height and the chart panel.
 */
package app.chart.render;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

/** What a study's renderers ask of the study's place on the chart. */
public interface ChartContext {
	String formatValue(double value);

	boolean isSelected();

	double getPlotHeight();

	/** Settings edits refresh the study at once, rather than through the panel's update. */
	boolean isDirectUpdate();

	ChartPanel getChart();
}
