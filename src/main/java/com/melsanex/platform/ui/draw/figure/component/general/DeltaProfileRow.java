/*
 * Holds one price level of a delta volume profile, with its rectangle, and paints it. draw calls
 * prepareGraphics, then fillBar, which picks a fill colour and paints either a delta bar through
 * drawBar or a full-width rectangle. It then calls drawLabel, which uses that colour to choose the
 * text colour, and drawOutlines. Bar lengths and colour levels are scaled against the profile's
 * stats, first widened to include this row's own delta. getBarWidth gives the zero-line offset
 * that both the centred bar and the delta label use.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.Tick;
import com.melsanex.platform.sdk.common.Util;
import com.melsanex.platform.sdk.common.X11Colors;
import com.melsanex.platform.sdk.profile.VolumeLevel;
import com.melsanex.platform.sdk.profile.ProfileStats;
import com.melsanex.platform.sdk.common.desc.FontValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class DeltaProfileRow {
  VolumeLevel level;
  Rectangle2D bounds, adjustedBounds;
  /**
   * Null means not yet known; isVisible applies its horizontal test only when this is false.
   */
  Boolean fitsInRow = null;
  /**
   * getEndX follows this chain back to the first row, the one whose previous is null.
   */
  DeltaProfileRow previous;
  final DeltaProfile profile;
  boolean drawn = false, highlighted = false;

  DeltaProfileRow(DeltaProfile profile, VolumeLevel level, Rectangle2D bounds) {
    this.profile = profile;
    this.level = level;
    this.bounds = bounds;
    // Raises the height of the passed rectangle itself to 2, so the caller's object changes too.
    // Fills stop one pixel short of the bottom, so this keeps at least 1 px visible.
    if (bounds.getHeight() < 2) bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), 2);
  }

  String getTooltip() {
    // The values are passed in the order volume, delta, ask, bid for the LBL_DELTA_POPUP text.
    return profile.getText("LBL_DELTA_POPUP", profile.formatValue(level.getVolume()), profile.formatValue(level.getDelta()), profile.formatValue(level.getAskVolume()), profile.formatValue(level.getBidVolume()));
  }

  double getCenterY() {
    return bounds.getCenterY();
  }

  /**
   * Returns the x offset of the zero delta from the left edge, on a min-to-max delta scale. For
   * example, min -50, max 150 and width 200 give 50/200*200 = 50. The result is cut to a whole
   * number.
   */
  double getBarWidth() {
    ProfileStats stats = profile.getStats();
    double max = stats.getMaxDelta();
    double delta = level.getDelta();
    if (delta > max) max = delta;
    // If no delta is positive, zero sits at the right edge; if none is negative, the final branch
    // puts it at the left edge.
    if (max <= 0) return bounds.getWidth();

    double min = stats.getMinDelta();
    if (delta < min) min = delta;

    if (max > 0 && min < 0)
      return (int)(Math.abs(min)/(max-min) * bounds.getWidth());
    else
      return 0;
  }

  boolean isVisible() {
    Rectangle2D area = profile.getGraphContext().getContentBounds();
    if (area == null) return false;
    // Rows entirely above or below the content area are hidden. The horizontal test, with 10 px
    // slack, applies only to rows marked as not fitting.
    if (bounds.getMaxY() < area.getY() || bounds.getY() > area.getMaxY()) return false;
    if (fitsInRow != null && !fitsInRow) {
      if (bounds.getMaxX()+10 < area.getX()) return false;
      if (bounds.getX()+10 > area.getX()+area.getWidth()) return false;
    }
    return true;
  }

  void draw(FXGraphics2D g) {
    // The fill must come before the label because the label colour is derived from the fill
    // colour. Outlines go last so they sit on top.
    prepareGraphics(g);
    Color c = fillBar(g);
    drawLabel(g, c);
    drawOutlines(g);
  }

  void drawLabel(FXGraphics2D g, Color brClr) {
    // adjustedBounds only drives this height check; text positions below still use bounds.
    Rectangle2D rect = (adjustedBounds == null ? bounds : adjustedBounds);
    if (rect.getHeight() <= 5) return;
    FontValue fv = profile.labelFont;
    if (fv == null || !fv.isEnabled()) return;
    boolean jr = profile.labelAlign == Enums.Align.RIGHT;
    boolean jc = profile.labelAlign == Enums.Align.MIDDLE;
    boolean askTick = false, bidTick = false;
    // If the last tick's price is in this level, the bid or ask text in the bid/ask layout is
    // drawn in bold.
    Tick ltk = profile.getStats().getLastTick();
    if (ltk != null && level.containsPrice(ltk.getPrice())) {
      askTick = ltk.isAskTick();
      bidTick = !ltk.isAskTick();
    }

    String text = null;
    double textX = 0;
    switch (profile.labelType.ordinal()) {
      case 0: // volume label
        g.setFont(fv.getFont());
        Color c = fv.getColor();
        if (c == null) c = profile.getTextColor(brClr);
        if (c != null) g.setColor(c);
        text = profile.formatValue(level.getVolume());
        if (Util.isEmpty(text)) return;
        // Volumes under the filter threshold get no label.
        if (profile.labelFilter.isEnabled() && level.getVolume() < profile.labelFilter.getThreshold()) return;
        if (!fv.isEnabled() || !hasRoomForText(g)) return;
        textX = bounds.getX() + 3;
        // Text is 3 px in from the left edge by default, 3 px in from the right when
        // right-aligned, or centred.
        if (jr) textX = bounds.getMaxX() - UIUtil.getStringWidth(text, fv.getFont()) - 3;
        else if (jc) textX = bounds.getCenterX() - UIUtil.getStringWidth(text, fv.getFont()) / 2;
        g.drawString(text, (int)textX, getTextBaseline(g));
        break;
      case 1: // bid and ask labels around the separator
        g.setFont(fv.getFont());
        c = fv.getColor();
        if (c == null) c = profile.getTextColor(brClr);
        g.setColor(c);
        int sh = UIUtil.getStringWidth(profile.separator, fv.getFont());
        // The separator is centred; the bid text is right-aligned to end where it begins, and the
        // ask text starts where it ends.
        textX = bounds.getX() + (bounds.getWidth() - sh) / 2;
        boolean showText = profile.labelFont.isEnabled() && hasRoomForText(g);
        if (showText) {
          g.drawText(profile.separator, textX, getTextBaseline(g));
        }
        text = profile.formatValue(level.getBidVolume());
        // With showZeros off, a zero volume draws as an empty string but still resets nothing
        // else.
        if (!profile.showZeros && level.getBidVolume() == 0) text = "";
        if (showText) {
          if (bidTick) g.setFont(UIUtil.getBoldFont(g.getFont()));
          g.drawText(text, textX - UIUtil.getStringWidth(text, fv.getFont()), getTextBaseline(g));
        }

        // Font and colour are reset because the bid text may have switched to bold.
        g.setFont(fv.getFont());
        g.setColor(c);
        text = profile.formatValue(level.getAskVolume());
        if (!profile.showZeros && level.getAskVolume() == 0) text = "";
        if (askTick) g.setFont(UIUtil.getBoldFont(g.getFont()));
        if (showText) {
          g.drawText(text, textX + sh, getTextBaseline(g));
        }
        break;
      case 2: // delta label
        g.setFont(fv.getFont());
        c = fv.getColor();
        if (c == null) c = profile.getTextColor(brClr);
        if (c != null) g.setColor(c);
        // The filter compares the absolute delta and hides text only for the TEXT and TEXT_COLOR
        // filter types.
        if (profile.labelFilter.isEnabled() && Math.abs(level.getDelta()) < profile.labelFilter.getThreshold() && (profile.filterType == DeltaProfile.FilterType.TEXT || profile.filterType == DeltaProfile.FilterType.TEXT_COLOR)) return;
        String delta = profile.formatValue(level.getDelta());
        if (Util.isEmpty(delta) || !fv.isEnabled() || !hasRoomForText(g)) return;
        int offset = UIUtil.getStringWidth(delta, fv.getFont());
        textX = bounds.getX() + 3;
        if (jr) textX = bounds.getMaxX() - offset - 2;
        else if (jc) textX = bounds.getCenterX() - offset / 2;

        // With a centred bar and a centred label, the text hugs the zero line: right of it for a
        // positive delta, left for a negative one. For x 100, zero offset 50 and text width 20, a
        // positive delta starts at 153 and a negative one at 127, ending 3 px before the zero
        // line.
        if (profile.deltaBar.isEnabled() && profile.deltaBar.getAlign() == Enums.Align.MIDDLE && jc) {
          textX = bounds.getX() + getBarWidth() + 3;
          if (level.getDelta() < 0) textX -= offset + 6;
        }

        g.drawString(delta, (int)textX, getTextBaseline(g));
        break;
    }
  }

  void drawPath(Graphics2D g, PathInfo path) {
  }

  void prepareGraphics(Graphics2D g) {
  }

  boolean contains(double x, double y) {
    return bounds.contains(x, y);
  }

  int getEndX() {
    // Recurses back to the first row of the chain and returns that row's right edge.
    if (previous == null) return (int)bounds.getMaxX();
    else return previous.getEndX();
  }

  boolean hasRoomForText(FXGraphics2D g) {
    // Allows the font to be up to 5 px taller than the row. A 12 px row with a 16 px font gives
    // -4, so text is still drawn.
    return bounds.getHeight() - g.getFontMetrics().getHeight() >= -5;
  }

  void drawBar(FXGraphics2D g) {
    // Paints with whatever colour the caller set beforehand.
    if (!profile.deltaBar.isEnabled()) return;
    ProfileStats profileStats = profile.getStats();
    double delta = level.getDelta();
    double max = profileStats.getMaxDelta(), min = profileStats.getMinDelta();
    if (delta > max) max = delta;
    if (delta < min) min = delta;

    Object align = profile.deltaBar.getAlign();
    if (align == Enums.Align.RIGHT) {
      // The scale uses the largest magnitude on either side, so bar length follows |delta|, and
      // the bar is at least 2 px unless that magnitude is 0. For max 100, min -200, delta -50 and
      // width 160, the bar is 50/200*160 = 40 px.
      max = Math.max(max, Math.abs(min));
      int barWidth = max == 0 ? 0 : Math.max((int)(Math.abs(delta)/max * bounds.getWidth()), 2);
      g.fillRectangle(bounds.getMaxX() - barWidth, bounds.getY(), barWidth, bounds.getHeight() - 1);
    } else if (align == Enums.Align.LEFT) {
      max = Math.max(max, Math.abs(min));
      int barWidth = max == 0 ? 0 : Math.max((int)(Math.abs(delta)/max * bounds.getWidth()), 2);
      g.fillRectangle(bounds.getX(), bounds.getY(), barWidth, bounds.getHeight() - 1);
    } else {
      // The scale takes in zero, where the bars start.
      double range = Math.max(max, 0) - Math.min(min, 0);
      double barX = getBarWidth();
      delta = level.getDelta();
      int barWidth = Math.max((int) (Math.abs(delta) / range * bounds.getWidth()), 2);
      if (delta < 0)
        g.fillRectangle(bounds.getX() + barX - barWidth, bounds.getY(), barWidth, bounds.getHeight() - 1);
      else
        g.fillRectangle(bounds.getX() + barX, bounds.getY(), barWidth, bounds.getHeight() - 1);
    }
  }

  /** Draws the profile histogram bg */
  Color fillBar(FXGraphics2D g) {
    if (!profile.showHistogram) return null;
    double delta = level.getDelta();
    Color fill;
    // Normal colouring is used unless the label shows delta, the filter is on, |delta| is under
    // the threshold and the filter type is COLOR or TEXT_COLOR; that case takes filteredColor.
    if (profile.labelType != DeltaProfile.LabelType.DELTA || !profile.labelFilter.isEnabled() || Math.abs(delta) >= profile.labelFilter.getThreshold() ||
        !(profile.filterType == DeltaProfile.FilterType.COLOR || profile.filterType == DeltaProfile.FilterType.TEXT_COLOR))
    {
      // Volume colouring uses a single colour. Delta colouring picks the bull or bear colour by
      // sign, and gray for zero.
      if (profile.histColorMethod == DeltaProfile.HistColorMethod.VOLUME) fill = profile.volumeColor.getColor();
      else if (delta > 0) fill = profile.bullDeltaColor.getColor();
      else if (delta < 0) fill = profile.bearDeltaColor.getColor();
      else fill = X11Colors.GRAY;

      if (profile.histColorAdjust == DeltaProfile.HistColorAdjust.GRADIENT) {
        fill = applyGradient(fill);
      } else if (profile.histColorAdjust == DeltaProfile.HistColorAdjust.LEVELS) {
        ProfileStats profileStats = profile.getStats();
        if (profile.histColorMethod == DeltaProfile.HistColorMethod.VOLUME) {
          double volume = level.getVolume(), volumeMax = profileStats.getMaxVolume();
          // For example, volume 200 against max 1000 gives 0.2, which is compared with
          // lowVolumeLevel and highVolumeLevel.
          double volumeRatio = volume / volumeMax;
          if (volumeRatio > 1) volumeRatio = 1;
          if (volumeRatio <= profile.lowVolumeLevel) fill = profile.lowVolumeColor.getColor();
          else if (volumeRatio >= profile.highVolumeLevel) fill = profile.highVolumeColor.getColor();
          else fill = profile.volumeColor.getColor();
        } else {
          if (delta > 0) {
            double deltaMax = profileStats.getMaxDelta();
            if (delta > deltaMax) deltaMax = delta;
            double deltaRatio = delta / deltaMax;
            if (deltaRatio > 1) deltaRatio = 1;
            if (deltaRatio <= profile.bullLowDeltaLevel) fill = profile.bullLowDeltaColor.getColor();
            else if (deltaRatio >= profile.bullHighDeltaLevel) fill = profile.bullHighDeltaColor.getColor();
            else fill = profile.bullDeltaColor.getColor();
          } else if (delta < 0) {
            double deltaMin = profileStats.getMinDelta();
            if (delta < deltaMin) deltaMin = delta;
            // Both values are negative and deltaMin is no greater than delta, so the ratio is
            // already in (0, 1]. For example, -30 against -120 gives 0.25.
            double deltaRatio = delta / deltaMin;
            if (deltaRatio <= profile.bearLowDeltaLevel) fill = profile.bearLowDeltaColor.getColor();
            else if (deltaRatio >= profile.bearHighDeltaLevel) fill = profile.bearHighDeltaColor.getColor();
            else fill = profile.bearDeltaColor.getColor();
          }
        }
      }
      g.setColor(fill);
    } else {
      fill = profile.filteredColor.getValue();
      g.setColor(fill);
    }

    // When the delta bar is enabled it replaces the full-width rectangle.
    if (profile.deltaBar.isEnabled())
      drawBar(g);
    else
      g.fillRectangle(bounds.getX(), bounds.getY(), Math.max(bounds.getWidth(),2), bounds.getHeight() - 1);
    // Returns null when the histogram is off; drawLabel then resolves the text colour from that
    // null.
    return fill;
  }

  Color applyGradient(Color fill) {
    // Shades the colour by the value's distance from the middle of the stats range, with opposite
    // signs on either side of the middle. A value of zero, an empty range or a value exactly at
    // the middle returns the colour unchanged.
    if (fill == null) return null;
    ProfileStats profileStats = profile.getStats();

    boolean isDelta = profile.histColorMethod == DeltaProfile.HistColorMethod.DELTA;
    double value = isDelta ? level.getDelta() : level.getVolume();
    if (value == 0) return fill;
    double max = isDelta ? profileStats.getMaxDelta() : profileStats.getMaxVolume();
    double min = isDelta ? profileStats.getMinDelta() : profileStats.getMinVolume();
    double range = max - min;
    if (range <= 0) return fill;

    double mid = (max + min) / 2;
    if (value == mid) return fill;
    // adjust lies in [-1, 1] relative to the mid-range. For example, min 0, max 100 and value 80
    // give |80-50|/50 = 0.6, which becomes -0.6 because the value is above mid; value 20 gives 0.6.
    // It is then scaled by gradientFactor and rounded to 0.001.
    double adjust = Math.abs(value - mid) / (range / 2);
    if ((value > mid)) adjust *= -1;
    // invertGradient flips which side of the middle gets which sign of adjustment.
    if (profile.invertGradient) adjust *= -1;
    adjust = Util.round(adjust * profile.gradientFactor, .001);
    return Util.adjustColor(fill, adjust);
  }

  void drawOutlines(FXGraphics2D g) {
    // Volume, ask and bid outlines are checked independently and all trace the same rectangle, so
    // a later one covers an earlier one. Width and height are reduced by 1 so the stroke stays
    // inside the row.
    if (profile.volumeOutline.isEnabled() && level.hasVolumeOutline()) {
      g.setColor(profile.volumeOutline.getColor());
      g.setStroke(profile.volumeOutline.getStroke());
      Rectangle2D r = bounds;
      g.drawRectangle(r.getX(), r.getY(), r.getWidth() - 1, r.getHeight() - 1);
    }
    
    if (profile.askOutline.isEnabled() && level.hasAskOutline()) {
      g.setColor(profile.askOutline.getColor());
      g.setStroke(profile.askOutline.getStroke());
      Rectangle2D r = bounds;
      g.drawRectangle(r.getX(), r.getY(), r.getWidth() - 1, r.getHeight() - 1);
    }

    if (profile.bidOutline.isEnabled() && level.hasBidOutline()) {
      g.setColor(profile.bidOutline.getColor());
      g.setStroke(profile.bidOutline.getStroke());
      Rectangle2D r = bounds;
      g.drawRectangle(r.getX(), r.getY(), r.getWidth() - 1, r.getHeight() - 1);
    }
  }

  int getTextBaseline(Graphics2D g) {
    // Centres the text vertically: for centre y 50 and font height 14, the baseline is 50 + 7 - 2
    // = 55.
    return (int)bounds.getCenterY() + g.getFontMetrics().getHeight() / 2 - 2;
  }
}
