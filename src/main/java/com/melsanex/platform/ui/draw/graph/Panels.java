/*
 * Concrete drawing layers, one per panel type. Each one only passes its PanelType id to
 * GraphPanel, so the panels differ only by id. The id is how a layer is told apart from the
 * others.
 */
package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.common.Enums.PanelType;

/** The drawing layers of a chart (ChartViewModel builds one of each). */
public class Panels {
	public static class PricePanel extends GraphPanel {
		public PricePanel(ChartPanel chartPanel) { super(chartPanel, PanelType.PRICE.getId()); }
	}

	public static class VolumePanel extends GraphPanel {
		public VolumePanel(ChartPanel chartPanel) { super(chartPanel, PanelType.VOLUME.getId()); }
	}

	public static class CommentaryPanel extends GraphPanel {
		public CommentaryPanel(ChartPanel chartPanel) { super(chartPanel, PanelType.COMMENTARY.getId()); }
	}

	public static class TrendLinePanel extends GraphPanel {
		public TrendLinePanel(ChartPanel chartPanel) { super(chartPanel, PanelType.TREND_LINES.getId()); }
	}

	public static class AnalysisPanel extends GraphPanel {
		public AnalysisPanel(ChartPanel chartPanel) { super(chartPanel, PanelType.ANALYSIS.getId()); }
	}

	public static class StudyPanel extends GraphPanel {
		public StudyPanel(ChartPanel chartPanel) { super(chartPanel, PanelType.STUDIES.getId()); }
	}

	public static class WavePanel extends GraphPanel {
		public WavePanel(ChartPanel chartPanel) { super(chartPanel, PanelType.WAVES.getId()); }
	}
}
