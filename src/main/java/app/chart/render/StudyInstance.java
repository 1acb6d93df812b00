/*
 * The base for one study on a chart. A subclass implements calculate, which fills the figures and
 * the series from the chart's data. ChartComponent sets component when the study is put on a
 * chart; it lays out and paints the series, and changed repaints through it. Copies are made from
 * the kind's factory and take the id, template id and settings of the study they copy.
 */
package app.chart.render;

import bars.ChartBar;
import canvas.Overlay;

import com.melsanex.platform.sdk.common.DataContext;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;
import com.melsanex.platform.sdk.draw.Figure;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.scene.input.MouseEvent;

/** One study on a chart: its kind, settings, and the series and figures it computes. */
public abstract class StudyInstance {
	private final StudyInfo info;
	private final Settings settings = new Settings();
	/**
	 * A raw list of figures, filled by calculate and read by ChartComponent as a List of Figure.
	 */
	public final List figures = new ArrayList();
	/**
	 * Set by ChartComponent's constructor; null while the study is not on a chart, as for a
	 * template's study.
	 */
	ChartComponent component;
	private String id;
	long templateId;

	protected StudyInstance(StudyInfo info) {
		this.info = info;
	}

	public StudyInfo getStudyInfo() { return info; }

	public Settings getSettings() { return settings; }

	public String getLabel() { return info.getName(); }

	/** A new study takes an id of its own, which its copies keep: a PlotInput names its study by it. */
	public void initialize() { id = UUID.randomUUID().toString(); }

	public String getId() { return id; }

	public void setTemplateId(long templateId) { this.templateId = templateId; }

	public StudyInstance copy() {
		// The copy starts with fresh figures and no component, so it has to be calculated and
		// placed on a chart again.
		StudyInstance c = info.create();
		c.id = id;
		c.templateId = templateId;
		// Settings are applied to the copy's own Settings object through Settings.update, not
		// shared with it.
		c.settings.update(settings);
		return c;
	}

	public StudyInstance getRuntimeDescriptor() { return this; }

	/** The values that other studies can take as their input. */
	public List<ValueDescriptor> getExportedValues() { return List.of(); }

	/** Computes the series and figures from the chart's bars and the settings. */
	public abstract void calculate(DataContext ctx);

	/**
	 * None by default: such a study draws only its figures.
	 */
	public List<Series> getSeries() { return List.of(); }

	/** True when the study's values have a scale of their own, fitted to the plot. */
	public boolean isOwnScale() { return false; }

	/** The overlay pane the study shows on the chart, or null. */
	public Overlay getOverlay() { return null; }

	/** A click on one of the study's figures; true when the study must be computed again. */
	public boolean onFigureClicked(Figure figure, MouseEvent e, double x, double y) { return false; }

	/** The study's data changed outside a layout (it arrived later): lay out and paint again. */
	protected void changed() {
		// Does nothing while the study is off the chart.
		if (component != null) component.getChart().refresh(component);
	}

	/** An output series: its look (PriceBarInfo, or BarInfo for volume) and its bars. */
	public record Series(Object info, List<ChartBar> bars) {}
}
