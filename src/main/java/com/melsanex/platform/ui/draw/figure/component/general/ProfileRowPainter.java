/*
 * Paints one price row of a TPO profile and builds its tooltip text. The row is a filled rectangle
 * per cell from left to right, with optional overlays for up to three time sessions, an optional
 * cell-count label and optional per-cell letters. All styling comes from fields of the owning
 * TpoModel, so draw reads settings already loaded there. isInRange keeps the trading-day bounds of
 * the last cell it saw in dayStart, dayEnd and midnight, so later cells of the same day skip the
 * instrument lookups.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.Util;
import app.chartui.TextLabel;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

class ProfileRowPainter {
  com.melsanex.platform.sdk.profile.TPOLevel level;
  Rectangle2D bounds;
  ProfileRowPainter previousRow;
  com.melsanex.platform.sdk.profile.TPOProfile profile;
  /**
   * Trading-day cache for isInRange; starting at zero means the first call with any positive time
   * fills it.
   */
  long dayStart = 0, dayEnd = 0, midnight = 0;
  int rowIndex;
  final TpoModel owner;

  ProfileRowPainter(TpoModel owner, com.melsanex.platform.sdk.profile.TPOLevel level, ProfileRowPainter prev, Rectangle2D r) {
    this.owner = owner;
    this.level = level;
    previousRow = prev;
    bounds = r;
    profile = level.getProfile();
    // Position of this level in its profile's level list, compared in draw with the value-area
    // index range; indexOf yields -1 if the level is not in the list.
    rowIndex = profile.getLevels().indexOf(level);
  }

  /**
   * Tells whether a cell spanning from..to overlaps a session given as start and end offsets that
   * are added to midnight; it returns false at once when the session color is disabled.
   */
  boolean isInRange(ColorInfo color, long start, long end, long from, long to) {
    if (!color.isEnabled()) return false;
    Instrument instrument = level.getProfile().getInstrument();
    // The day is recomputed only when from leaves the cached [dayStart, dayEnd]. midnight is taken
    // at the middle of the trading day in the instrument's time zone, so a day that opens the
    // previous evening still maps to the date it mostly covers.
    if (from < dayStart || from > dayEnd) {
      dayStart = instrument.getStartOfDay(from, false);
      dayEnd = instrument.getEndOfDay(from, false);
      midnight = com.melsanex.common.TimeUtil.getMidnight((dayStart + dayEnd)/2, instrument.getTimeZone());
    }
    long startTime = midnight + start;
    long endTime = midnight + end;
    // Session times past the end of the trading day belong to the previous calendar day
    if (startTime > dayEnd) startTime = midnight - 24*60*60*1000L + start;
    if (endTime > dayEnd) endTime = midnight - 24*60*60*1000L + end;
    // A session such as 17:00 to 9:00 ends before it starts, so either the start moves back a day
    // or the end moves forward a day, whichever overshoots the trading day less. Example with a
    // day running midnight to midnight: startTime 17h and endTime 9h give diff 7h and diff2 about
    // 9h, so the start becomes 17:00 of the day before.
    if (endTime < startTime) {
      long diff = (dayStart - (startTime - 24*60*60*1000L));
      long diff2 = ((endTime + 24*60*60*1000L ) - dayEnd);
      if (diff < diff2) startTime -= 24*60*60*1000L;
      else endTime += 24*60*60*1000L;
    }
    // A cell counts if it ends inside (startTime, endTime], or if the whole range lies inside the
    // cell.
    if (to > startTime && to <= endTime) return true;
    if (startTime >= from && endTime < to) return true;
    return false;
  }

  /**
   * Builds a newline-separated tooltip. Price range and volume are always shown, and bid, ask and
   * delta only when nonzero. Profile-wide totals come after a separator, and only when the profile
   * has positive total volume.
   */
  String buildTooltip() {
    String s = owner.getString("LBL_PRICE_RANGE") + ": " + owner.formatPrice(level.getLow()) + " - " + owner.formatPrice(level.getHigh()) + "\n";
    s += owner.translate("LBL_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(level.getVolume()) + "\n";
    if (level.getBidVolume() > 0) s += owner.translate("LBL_BID_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(level.getBidVolume()) + "\n";
    if (level.getAskVolume() > 0) s += owner.translate("LBL_ASK_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(level.getAskVolume()) + "\n";
    if (level.getDelta() != 0) s += owner.translate("LBL_DELTA") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(level.getDelta()) + "\n";
    if (profile == null || profile.getTotalVolume() <= 0) return s;
    s += "-----------------------\n";
    if (profile.getTotalVolume() > 0) s += owner.translate("LBL_TOTAL_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(profile.getTotalVolume()) + "\n";
    // Total ask, bid and delta lines come from the owner's profileTotals and are left out when it
    // is null.
    com.melsanex.platform.sdk.profile.VolumeProfile totals = owner.getProfile().profileTotals;
    if (totals != null) {
      if (totals.getAskVolume() > 0) s += owner.translate("LBL_TOTAL_ASK_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(totals.getAskVolume()) + "\n";
      if (totals.getBidVolume() > 0) s += owner.translate("LBL_TOTAL_BID_VOLUME") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(totals.getBidVolume()) + "\n";
      if (totals.getDelta() != 0) s += owner.translate("LBL_TOTAL_DELTA") + ": " + com.melsanex.platform.common.FormatUtil.formatVolume(totals.getDelta()) + "\n";
    }
    return s;
  }

  /**
   * With the gradient on, adjusts the color by the cell's period relative to the profile's middle
   * period, giving a factor from -2/3 at period 0 up to nearly +2/3 at the last. Example: 10
   * periods give mid 5, so period 0 maps to -0.667, period 5 to 0 and period 9 to 0.533.
   */
  Color shadeBin(com.melsanex.platform.sdk.profile.TPOBlock bin, Color c) {
    if (!owner.cellGradient) return c;
    int mid = level.getProfile().getPeriodCount()/2;
    // With fewer than two periods there is nothing to shade against.
    if (mid == 0) return c;
    double inc = 2.0/3.0; // max 67% change from start to mid and again from mid to end
    return Util.adjustColor(c, (bin.getPeriod() - mid)/(double)mid*inc);
  }

  void draw(FXGraphics2D gc, int[] vaRange) {
    List<com.melsanex.platform.sdk.profile.TPOBlock> bins = level.getCells();
    if (owner.isNullOrEmpty(bins)) return;

    double barHeight;
    double x = bounds.getX();
    double y = bounds.getY();
    double binWidth = owner.cellWidth;
    // The label shows the number of cells in the row and is centred vertically. When not
    // left-aligned it is shifted left by its own width so that it ends at volumeX.
    if (owner.rowTotals.isEnabled()) {
      TextLabel tl = owner.createLabel(level.getCells().size() + "", owner.rowTotals.getFont());
      double xd = owner.volumeX;
      if (!owner.leftAligned) xd -= tl.getWidth();
      tl.draw(gc, xd, bounds.getY() + (bounds.getHeight() - tl.getHeight())/2);
    }
    // A POC row takes the POC color first. Otherwise a row whose index lies within
    // vaRange[0]..vaRange[1] inclusive takes the value-area color, if the value area is shown and
    // that color is enabled.
    Color barColor = owner.barColor;
    if (level.isPOC() && owner.pocBarColor.isEnabled()) barColor = owner.pocBarColor.getValue();
    else if (owner.showValueArea && owner.vaBarColor.isEnabled() && owner.hasValues(vaRange) && rowIndex >= vaRange[0] && rowIndex <= vaRange[1])
      barColor = owner.vaBarColor.getValue();
    // Each cell is filled binWidth-1 wide, leaving a one-pixel gap between neighbours, while x
    // advances by the full binWidth.
    for (com.melsanex.platform.sdk.profile.TPOBlock b : bins) {
      // Compress rows by 1
      barHeight = owner.rowHeight(new double[] {bounds.getHeight()-1, 1});
      gc.setColor(shadeBin(b, barColor));
      gc.fillRect(x, y, binWidth-1, barHeight);

      // Draw session colors
      if (isInRange(owner.s1Color, owner.s1Start, owner.s1End, b.getStartTime(), b.getEndTime())) {
        gc.setColor(shadeBin(b, owner.s1Color.getValue()));
        gc.fillRect(x, y, binWidth-1, barHeight);
      }
      if (isInRange(owner.s2Color, owner.s2Start, owner.s2End, b.getStartTime(), b.getEndTime())) {
        gc.setColor(shadeBin(b, owner.s2Color.getValue()));
        gc.fillRect(x, y, binWidth-1, barHeight);
      }
      if (isInRange(owner.s3Color, owner.s3Start, owner.s3End, b.getStartTime(), b.getEndTime())) {
        gc.setColor(shadeBin(b, owner.s3Color.getValue()));
        gc.fillRect(x, y, binWidth-1, barHeight);
      }
      x += binWidth;
    }

    if (!owner.letters.isEnabled()) return;
    // Letters are skipped when the font's ascent exceeds the row height by more than 5 pixels.
    if (bounds.getHeight() - owner.letters.getFontMetrics().getAscent() < -5) return;
    x = bounds.getX();
    y = bounds.getY();
    y += (bounds.getHeight() - owner.letters.getFontMetrics().getAscent())/2;
    for (com.melsanex.platform.sdk.profile.TPOBlock b : bins) {
      // A cell without a letter still advances x, which keeps every letter in its own cell's
      // column.
      if (owner.isNullOrEmpty(b.getLetter())) { x += binWidth; continue; }
      TextLabel tl = owner.createLabel(b.getLetter(), owner.letters.getFont());
      // Each letter is centred horizontally in its cell and placed vertically by centring its
      // ascent in the row.
      tl.draw(gc, x + (binWidth - tl.getWidth())/2, y);
      x += binWidth;
    }
  }
}
