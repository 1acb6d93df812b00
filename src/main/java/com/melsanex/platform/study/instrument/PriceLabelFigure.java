/*
 * Draws the instrument's display symbol beside its latest close on the chart, reading ticker,
 * series, offset and style from the owning InstrumentGraph.
 */
package com.melsanex.platform.study.instrument;

import chart.ChartData;

import fonts.FontSettings;

import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.DrawContext;
import com.melsanex.platform.sdk.draw.Figure;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class PriceLabelFigure extends Figure
{
  final InstrumentGraph graph;
  
  protected PriceLabelFigure(InstrumentGraph graph) {
    super();
    this.graph = graph;
  }

  @Override
  public boolean contains(double px, double py, DrawContext ctx) {
    // Always false, so the label never takes clicks.
    return false;
  }

  @Override
  public void draw(Graphics2D g, DrawContext ctx) {
    Ticker priceTicker = graph.ticker;
    ChartData cd = graph.series;
    if (priceTicker == null || cd == null || !graph.enabled) return;
    DataSeries series = cd.getDataSeries();
    float close = series.getClose(priceTicker);
    // A zero close counts as no data, so nothing is drawn.
    if (close == 0) return;

    // Draw the symbol label at the latest close
    Point2D pt = ctx.translate(series.getStartTime(priceTicker), close);
    if (pt == null) return;
    g.setFont(FontSettings.getInstance().getFont());
    final FontMetrics fontMetrics = g.getFontMetrics();
    final String symbol = graph.ticker.getSymbolDisplay();
    g.setColor(ctx.getDefaults().getTextColor());
    int dx = 6;
    // Adds the offset in bars, e.g. offset 2 and bar width 5 give 6+10=16 pixels.
    if (graph.offset != 0) dx += graph.offset * ctx.getBarWidth();
    // For non-line styles, half a bar width replaces both padding and offset.
    if (!graph.style.getType().isLine())
      dx = ctx.getBarWidth()/2;
    // Half the font height lowers the baseline, roughly centring the text on the price.
    g.drawString(symbol, (int)(pt.getX()+dx), (int)(pt.getY()+(fontMetrics.getHeight()/2))-2);
  }
}
