/*
 * A chart study that loads another instrument's bars for the chart's bar size. It draws them as a
 * price series, and as volume bars too when showVolume is set. calculate runs on each
 * recalculation but loads only when the symbol or bar size has changed. The load runs as a
 * background task, and its result is applied on the FX thread, where a result for an older key is
 * dropped. getSeries then reads the loaded series, while the overlay and ticker follow the current
 * symbol.
 */
package com.melsanex.platform.study.instrument;

import app.chart.render.StudyInfo;
import app.chart.render.StudyInstance;

import canvas.Overlay;
import chart.ChartData;

import com.melsanex.common.Tasks;
import com.melsanex.common.Util;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataContext;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.Enums.PriceBarType;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;
import com.melsanex.platform.service.DataService;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

/**
 * Another instrument's bars on the chart, on a scale of their own: as price bars or a line, with
 * its volume if chosen, its symbol after the last bar and its overlay pane.
 */
public class InstrumentGraph extends StudyInstance
{
  public static final StudyInfo INFO = new StudyInfo("instrument", "LBL_INSTRUMENT_OVERLAY", InstrumentGraph::new);
  static final Color COLOR = new Color(230, 120, 20);

  Ticker ticker;
  ChartData series;
  boolean enabled = true;
  int offset;
  /**
   * Rebuilt from the barType setting on every calculate, even when no reload happens, so a new bar
   * type shows without loading again.
   */
  PriceBarInfo style = new PriceBarInfo(PriceBarType.OHLC, COLOR, 1, null, false, null);
  private String loaded;
  private Overlay overlay;

  public InstrumentGraph()
  {
    super(INFO);
    getSettings().setValue("symbol", "");
    getSettings().setValue("barType", PriceBarType.OHLC);
    getSettings().setValue("showVolume", false);
    figures.add(new PriceLabelFigure(this));
  }

  @Override
  public String getLabel()
  {
    return super.getLabel() + " " + getSettings().getValue("symbol");
  }

  @Override
  public void calculate(DataContext ctx)
  {
    style = new PriceBarInfo((PriceBarType)getSettings().getValue("barType"), COLOR, 1, null, false, null);
    // Trimmed and upper-cased, so " es " and "ES" are the same load.
    String symbol = ((String)getSettings().getValue("symbol")).trim().toUpperCase();
    BarSize barSize = ctx.getChartBarSize();
    // The bars are loaded again for a new symbol or bar size
    if ((symbol + barSize).equals(loaded)) return;
    // The key is set before the load starts, so a repeated calculate during the load does not
    // start another one. It is also set for an empty symbol or while offline, so those cases are
    // not retried until the symbol or bar size changes.
    loaded = symbol + barSize;
    // Old data is cleared at once, so getSeries draws nothing until the new bars arrive.
    series = null;
    ticker = null;
    overlay = Util.isEmpty(symbol) ? null : new Overlay(symbol);
    DataService session = DataService.getActive();
    if (overlay == null || session == null) return;
    String key = loaded;
    Tasks.execute(() -> {
      try {
        MWInstrument instrument = session.getInstrument(symbol);
        DataSeries s = session.getBars(instrument, barSize);
        Platform.runLater(() -> {
          // A load that finished after the symbol or bar size changed is dropped, since loaded no
          // longer equals its key.
          if (!key.equals(loaded)) return;
          ticker = session.getTicker(instrument);
          series = new ChartData(s);
          changed();
        });
      } catch (Exception e) {
        // A failed load only prints the message; series stays null, so nothing is drawn.
        System.err.println(symbol + ": " + e.getMessage());
      }
    });
  }

  @Override
  public List<Series> getSeries()
  {
    List<Series> list = new ArrayList<>();
    if (series == null) return list;
    list.add(new Series(style, series.getDataSeries().getBars()));
    // Both series use the same bars, and the volume series is added only when showVolume is
    // exactly Boolean.TRUE.
    if (Boolean.TRUE.equals(getSettings().getValue("showVolume"))) list.add(new Series(new BarInfo(true), series.getDataSeries().getBars()));
    return list;
  }

  /** The other instrument's close, as an input of other studies */
  @Override
  public List<ValueDescriptor> getExportedValues()
  {
    return List.of(new ValueDescriptor("close", "LBL_CLOSE"));
  }

  @Override
  public boolean isOwnScale()
  {
    return true;
  }

  @Override
  public Overlay getOverlay()
  {
    // Null when no symbol is set.
    return overlay;
  }
}
