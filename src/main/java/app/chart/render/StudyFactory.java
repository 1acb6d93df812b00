/*
 * Makes studies: a new one from a kind's factory, or a copy of an existing one that keeps its id
 * and template id.
 */
package app.chart.render;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

/** Makes studies: a new one of a kind, or a working copy of one (the chart may be null). */
public class StudyFactory {
	public static StudyInstance createStudy(StudyInfo info, ChartPanel panel) { return info.create(); }

	public static StudyInstance instantiate(StudyInstance study, ChartPanel panel) { return study.copy(); }
}
