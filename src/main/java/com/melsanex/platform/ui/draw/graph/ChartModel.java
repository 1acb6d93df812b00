/*
 * Declares the contracts between a chart's view model and its bar data. ChartContext is what bar
 * painters read from the chart: its data mode, bar type and size, roll settings, percent-change
 * reference bar and the observable current bar. DataSource hands out loaded bar lists by bar size
 * and instrument, lists its entries and gives the instrument's ticker.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.Bar;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.PercentChangeBar;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;

import java.util.List;

import javafx.beans.property.ObjectProperty;

/** The interfaces between a chart's view model and its data. */
public class ChartModel {
	/** What the bar painters ask of the chart: mode, bar size and the percent-change reference bar. */
	public interface ChartContext {
		PercentChangeBar getPercentChangeBar();
		void updatePercentChangeBar();
		Bar getBarForInstrument(String key);
		ObjectProperty<Bar> currentBarProperty();
		BarData getBarData();
		BarSize getBarSize();
		MWInstrument getBaseInstrument();
		boolean isNotExtendedData();
		boolean isPercentChangeMode();
		BarType getBarType();
		DataMode getDataMode();
		ObjectProperty dataModeProperty();
		RollSettings getRollSettings();
		boolean isRestartDaily();
		boolean isShowLegend();
	}

	/** The bars a chart has loaded, by instrument and bar size, and the quote of its instrument. */
	public interface DataSource {
		List<Bar> getBars(BarSize barSize, MWInstrument instrument);
		Iterable<DataSourceEntry> getEntries();
		Ticker getTicker();
	}

	/**
	 * One loaded series: the instrument and bar size pair that DataSource.getBars takes as its
	 * arguments.
	 */
	public interface DataSourceEntry {
		MWInstrument getInstrument();
		BarSize getBarSize();
	}
}
