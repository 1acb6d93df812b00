/*
 * Adds a TPO study to a chart switched to 5-minute bars and checks its first profile figure: the
 * letter order on each level, the period count, the point of control inside the value area, the
 * row popup, colour ranges, and the ctrl and shift click actions. The study builds its figures
 * asynchronously, so every step that reads them polls with waitFor. Clicks and tooltips go through
 * the chart component found among the price graph's draw items.
 */
package com.melsanex.platform.premium_study.order_flow.tpo;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chart.render.ChartComponent;
import app.chartui.StudiesTest;

import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.TimeFrame;
import com.melsanex.platform.sdk.profile.TPOBlock;
import com.melsanex.platform.sdk.profile.TPOLevel;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class TPOStudyTest {
	/**
	 * Delivers a primary single click with the given shift and ctrl flags straight to
	 * onMouseClicked on the FX thread, and passes the point both as the event position and as the
	 * second argument.
	 */
	static void click(ChartComponent c, Point2D pt, boolean shift, boolean ctrl) throws Exception {
		onFx(() -> {
			c.onMouseClicked(new MouseEvent(MouseEvent.MOUSE_CLICKED, pt.getX(), pt.getY(), 0, 0, MouseButton.PRIMARY, 1, shift, ctrl, false, false, false, false, false, false, false, true, null), pt);
			return null;
		});
	}

	@Test
	void oneProfilePerDayOnFiveMinuteChart() throws Exception {
		ChartPanel panel = StudiesTest.chart();
		onFx(() -> { panel.getViewModel().setBarSize(BarSize.minute(5)); return null; });
		// The study is added only after the series reports 5-minute bars, so that it builds from
		// the reloaded data and not from the previous bar size.
		waitFor(() -> panel.getDataManager().getDataSeries() != null && panel.getDataManager().getDataSeries().getBarSize().minutes() == 5);
		TPOStudy study = new TPOStudy();
		ChartComponent c = onFx(() -> {
			panel.addStudy(study);
			return (ChartComponent) panel.getPriceGraph().getDrawItems().stream().filter(i -> i instanceof ChartComponent).findFirst().get();
		});
		// the stand-in serves two days
		waitFor(() -> study.figures.size() == 2);
		TpoProfileFigure f = (TpoProfileFigure) study.figures.get(0);
		waitFor(() -> !f.levelBars.isEmpty());
		// one letter per period that touched a level, in period order
		for (TPOLevel l : f.profile.getLevels())
			for (int i = 1; i < l.getBlocks().size(); i++) assertTrue(l.getBlocks().get(i).getPeriod() > l.getBlocks().get(i - 1).getPeriod());
		assertEquals(13, f.profile.getPeriodCount());
		int[] va = f.profile.computeValueArea(70);
		int poc = f.profile.getLevels().indexOf(f.profile.getPOCLevel());
		// computeValueArea returns the low and high level indices of the value area, and the index
		// of the POC level must fall between them.
		assertTrue(va[0] <= poc && poc <= va[1]);

		// the popup of a row with two or more letters, hovered at its second letter
		TpoProfileRow row = onFx(() -> ((List<TpoProfileRow>) f.levelBars).stream().filter(r -> r.level.getTPOCount() > 1).findFirst().get());
		// The row's left edge plus one and a half letter widths is the middle of its second
		// letter, which is why a row with more than one TPO is chosen.
		Point2D pt = new Point2D.Double(row.bounds.getX() + f.levelWidth * 1.5, row.bounds.getCenterY());
		String tip = onFx(() -> c.getTooltip(pt));
		// a colour range that lies inside a letter's period colours that letter
		TPOBlock b = row.level.getCells().get(0);
		row.isInTimeFrame(new ColorInfo(Color.RED), new TimeFrame(0, 0), b.getStartTime(), b.getEndTime());
		// isInTimeFrame takes the frame as offsets from the row's midnight, so the letter's start
		// is turned into an offset; the frame then begins one minute after that start and ends one
		// minute later.
		long off = b.getStartTime() - row.midnight;
		assertTrue(row.isInTimeFrame(new ColorInfo(Color.RED), new TimeFrame(off + 60000, off + 120000), b.getStartTime(), b.getEndTime()));
		assertTrue(tip.contains("Point of Control: ") && tip.contains("Shift-click to expand") && tip.contains("Ctrl-click to split"), tip);

		// ctrl-click splits the profile at that letter's period; shift-click expands one
		click(c, pt, false, true);
		// A ctrl-click adds one figure, and the first figure is then linked to the part split off
		// at index 1.
		waitFor(() -> study.figures.size() == 3);
		TpoProfileFigure first = (TpoProfileFigure) study.figures.get(0);
		assertSame(study.figures.get(1), first.linkedFigure);
		waitFor(() -> !first.levelBars.isEmpty());
		TpoProfileRow r = ((List<TpoProfileRow>) first.levelBars).get(0);
		// A shift-click one pixel inside the first row of the first figure expands it, which shows
		// as sizeByVolume turning true.
		click(c, new Point2D.Double(r.bounds.getX() + 1, r.bounds.getCenterY()), true, false);
		waitFor(() -> first.sizeByVolume);
	}
}
