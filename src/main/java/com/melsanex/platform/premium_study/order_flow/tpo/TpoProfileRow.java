/*
 * Draws and hit-tests one price level of a TPO profile as a row of cells, one per period, and
 * picks each cell's fill and letter colour. Position and size come from the owning figure: a fixed
 * cell width and, when cells are sized by volume, a column index per period taken from the
 * profile. colorFor is shared by painting and letter colouring; it goes through isInTimeFrame,
 * which caches the trading day of the last block it saw in three fields. Because of that cache,
 * calls are cheapest when blocks arrive in time order, day by day.
 */
package com.melsanex.platform.premium_study.order_flow.tpo;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.TimeFrame;
import com.melsanex.platform.sdk.common.Util;
import com.melsanex.platform.sdk.profile.TPOBlock;
import com.melsanex.platform.sdk.profile.TPOLevel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

class TpoProfileRow
{
  private static final int SELECTED_ROW_ALPHA = 120;

  TPOLevel level;
  Rectangle2D bounds;
  /**
   * When non-null, replaces the study's default colour for cells that match no other rule, and
   * turns off POC colouring.
   */
  Color overrideColor;

  /**
   * Cached trading day for isInTimeFrame, rebuilt only when a block's start falls outside it;
   * midnight is the local midnight inside that day, and time-frame offsets are added to it.
   */
  long dayStart, dayEnd, midnight;
  final TpoProfileFigure figure;

  TpoProfileRow(TpoProfileFigure figure, TPOLevel level, Rectangle2D bounds)
  {
    this.figure = figure;
    this.level = level;
    this.bounds = bounds;
  }

  boolean containsPoint(double x, double y)
  {
    boolean inBounds = bounds.contains(x, y);
    if (!inBounds) return false;
    else if (!figure.sizeByVolume) return true;    // Optimization: we never have gaps in the non size by volume case
    // In size-by-volume mode cells sit at their period's column, so the bounds can hold gaps with
    // no cell under the point.
    TPOBlock row = rowAt(x);
    return row != null;
  }

  TPOBlock rowAt(double x)
  {
    if (x < bounds.getX() || x > getRight()) return null;

    List<TPOBlock> rows = level.getCells();
    if (!figure.sizeByVolume)
    {
      // With levelWidth 10 and bounds starting at 100, x = 125 gives index 2; the range check
      // covers x at the exact right edge.
      int index = (int)Math.floor((x-bounds.getX())/figure.levelWidth);
      return (index >= 0 && index < rows.size()) ? rows.get(index) : null;
    }
    else
    {
      // Walks backwards from the last cell to the first cell whose left edge is at or before x.
      // With left edges 100, 120, 150 and width 10, x = 125 returns the cell at 120, while x = 135
      // returns null because it lies in the gap after that cell.
      for(int i=rows.size()-1; i >= 0; i--)
      {
        double y = bounds.getX() + figure.profile.getColumn(rows.get(i).getPeriod())*figure.levelWidth;
        if (x < y) continue;
        else if (x <= y + figure.levelWidth) return rows.get(i);
        else return null;  // Not bigger than last
      }
    }
    return null;
  }

  boolean isInTimeFrame(ColorInfo ci, TimeFrame tf, long start, long end)
  {
    if (!ci.isEnabled()) return false;

    Instrument inst = level.getProfile().getInstrument();

    // The fields start at zero, so the first call always computes the day; later blocks from the
    // same day reuse it.
    if (start < dayStart || start > dayEnd)
    {
      dayStart = inst.getStartOfDay(start, false);
      dayEnd = inst.getEndOfDay(start, false);
      midnight = Util.getMidnight((dayStart+dayEnd)/2, inst.getTimeZone());
    }

    long tfStart = midnight + tf.getStartTime();
    long tfEnd = midnight + tf.getEndTime();
    // A boundary that lands after the day's end belongs to the previous calendar day, so it is
    // moved back by one day in milliseconds.
    if (tfStart > dayEnd) tfStart = midnight - 86400000 + tf.getStartTime();
    if (tfEnd > dayEnd) tfEnd = midnight - 86400000 + tf.getEndTime();

    // For a window that wraps past midnight, such as 22:00 to 02:00, one boundary is moved by a
    // day so that start comes before end; the side chosen is the one closer to the current day's
    // edge.
    if (tfEnd < tfStart)  // We have a time frame which splits across two days
    {
      long distToStartMidnight = dayStart - (tfStart - 86400000);
      long distToEndMidnight = tfEnd + 86400000 - dayEnd;
      if (distToStartMidnight < distToEndMidnight)  // Start time is closer to the start of the current day.
        tfStart -= 86400000;
      else
        tfEnd += 86400000;
    }

    // Check if the end is within our range.
    if (end > tfStart && end <= tfEnd) return true;

    // Next check if the entire time frame is inside the range of our data.  This check is needed
    // if the time frame is less than our time interval
    if (tfStart >= start && tfEnd < end) return true;

    return false;
  }

  Color shadeByVolume(TPOBlock row, Color c)
  {
    if (!figure.study.shadeByVolume) return c;
    // Shading depends on the block's period relative to the middle period, not on any volume
    // value. With 10 periods mid is 5, so period 0 gives -2/3, period 5 gives 0 and period 9 gives
    // about 0.53. With fewer than 2 periods mid is 0, and the colour is returned unchanged.
    int mid = level.getProfile().getPeriodCount()/2;
    if (mid <= 0) return c;
    double per = (double)(row.getPeriod() - mid)/mid;
    per = per*2.0/3.0;  // Maxes out at 2/3
    return Util.adjustColor(c, per);
  }

  double getRight() { return bounds.getX() + bounds.getWidth(); }

  void paint(Graphics2D g)
  {
    List<TPOBlock> rows = level.getCells();
    if (rows.isEmpty()) return;

    double x = bounds.getX(), y = bounds.getY();
    Color defaultColor = figure.study.defaultColor;
    g.setColor(overrideColor == null ? defaultColor : overrideColor);

    // Cells normally leave a one-pixel gap. When the cell is 4 pixels wide or less, the full width
    // is used instead so the cell does not shrink to nothing.
    double width = figure.levelWidth - 1;
    double height = bounds.getHeight() - 1;

    if (width <= 3) width = figure.levelWidth;
    if (height <= 2) height = bounds.getHeight();

    // Phase 1 - paint the rows first (unless disabled or too small)
    if (!figure.study.useRowColors || bounds.getHeight() < 5 || !figure.study.letterStyle.isEnabled())
    {
      // Backgrounds are filled whenever letters will not carry the row colour themselves: row
      // colours are off, the row is under 5 pixels tall, or letters are disabled.
      for(TPOBlock row : rows)
      {
        // Position 'x' correctly if size by volume
        if (figure.sizeByVolume) x = bounds.getX() + level.getProfile().getColumn(row.getPeriod())*figure.levelWidth;
        // Set the color for the row
        g.setColor(row == figure.study.selectedRow ? UIUtil.getHighlightColor(SELECTED_ROW_ALPHA) : colorFor(row));
        g.fill(TPOStudy.createRect(x, y, width, height));
        x += figure.levelWidth;
      }
    }

    // Phase 2 - If row is too small for text, return here
    if (bounds.getHeight() < 5 || !figure.study.letterStyle.isEnabled()) return;

    // Phase 3 - paint the letters
    g.setFont(figure.study.letterStyle.getFont());
    g.setColor(figure.study.letterStyle.getColor());
    FontMetrics fm = g.getFontMetrics();
    // Letters are still drawn when the font is up to 5 pixels taller than the row.
    if (bounds.getHeight() - fm.getHeight() < -5) return;  // Font is too tall for the row
    x = bounds.getX();
    // Baseline sits at the vertical centre of the row, raised by 3 pixels.
    y = bounds.getMaxY()-((bounds.getHeight()-fm.getHeight())/2.0 + 3);
    boolean inAlt = false;
    boolean applyAltStyle = (figure.study.altLetterStyle != null && figure.study.altLetterStyle.isEnabled());
    // the colour of the current style, kept from cell to cell
    Color styleColor = figure.study.letterStyle.getColor();
    for(TPOBlock row : rows)
    {
      String text = row.getLetters();
      // Blank cells still advance x so that later letters stay in their period column when cells
      // are not sized by volume.
      if (Util.isEmpty(text)) { x += figure.levelWidth; continue; }

      if (applyAltStyle)
      {
        // The font and colour switch only when POC status changes from the previous non-blank
        // cell, so a run of POC cells changes them once.
        if (row.isPoc() && !inAlt)
        {
          g.setFont(figure.study.altLetterStyle.getFont());
          styleColor = figure.study.altLetterStyle.getColor();
          fm = g.getFontMetrics();
        }
        else if (!row.isPoc() && inAlt)
        {
          g.setFont(figure.study.letterStyle.getFont());
          styleColor = figure.study.letterStyle.getColor();
          fm = g.getFontMetrics();
        }
        inAlt = row.isPoc();
      }
      // With row colours on, the letters take the row colour. Otherwise the style colour is
      // adjusted against the row colour for contrast, because a background was filled in phase 1.
      Color c = figure.study.useRowColors ? colorFor(row) : Util.fixForeground(styleColor, colorFor(row));
      int textWidth = fm.stringWidth(text);

      if (figure.sizeByVolume) x = bounds.getX() + level.getProfile().getColumn(row.getPeriod())*figure.levelWidth;

      // Phase 1 was skipped in this case, so the selection highlight has to be drawn here, behind
      // the letters.
      if (figure.study.useRowColors && row == figure.study.selectedRow)
      {
        g.setColor(UIUtil.getHighlightColor(SELECTED_ROW_ALPHA));
        g.fill(TPOStudy.createRect(x, bounds.getY(), width, height));
      }

      g.setColor(c);
      g.drawString(text, (float)(x + (figure.levelWidth-textWidth)/(double)2), (float)y);
      x += figure.levelWidth;
    }
  }

  Color colorFor(TPOBlock row)
  {
    // Rules are checked in priority order: value area, single print, time ranges A, B and C, cycle
    // colours, POC, then override or default. Every result except cycle colours is shaded by
    // period.
    if (figure.study.valueAreaColor.isEnabled() && row.isValueArea())
      return shadeByVolume(row, figure.study.valueAreaColor.getColor());
    else if (figure.study.singlePrintColor.isEnabled() && row.isSinglePrint())
      return shadeByVolume(row, figure.study.singlePrintColor.getColor());
    if (isInTimeFrame(figure.study.rangeColorA, figure.study.rangeA, row.getStartTime(), row.getEndTime()))
      return shadeByVolume(row, figure.study.rangeColorA.getColor());
    if (isInTimeFrame(figure.study.rangeColorB, figure.study.rangeB, row.getStartTime(), row.getEndTime()))
      return shadeByVolume(row, figure.study.rangeColorB.getColor());
    if (isInTimeFrame(figure.study.rangeColorC, figure.study.rangeC, row.getStartTime(), row.getEndTime()))
      return shadeByVolume(row, figure.study.rangeColorC.getColor());
    // Cycle colours are indexed by period number and are returned unshaded.
    if (figure.study.colorMode == TPOStudy.ColorMode.CYCLE)
      return figure.study.cycleColors.get(row.getPeriod());
    else if (row.isPoc() && figure.study.pocColor.isEnabled() && overrideColor == null)
      return shadeByVolume(row, figure.study.pocColor.getValue());
    else
      return shadeByVolume(row, overrideColor == null ? figure.study.defaultColor : overrideColor);
  }
}
