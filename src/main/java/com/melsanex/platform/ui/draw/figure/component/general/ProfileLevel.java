/*
 * Holds one price level of a volume profile together with its screen rectangle, and draws it. The
 * drawing is a filled bar, an optional ask and bid split, and a volume label beside the bar. The
 * caller supplies the bounds, colours and font, and buildTooltip gives the text for the level.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import app.chartui.TextLabel;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Formats;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.profile.VolumeLevel;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/** One bar of a volume profile: the level's volume, its ask and bid parts when shown, and its total. */
class ProfileLevel {
  final VolumeLevel levelInfo;
  final Rectangle2D bounds;
  /**
   * With alignLeft, the bar grows from its left edge, so the split starts at its x and the label
   * goes on its right.
   */
  final boolean alignLeft, showBidAsk;
  final Color askColor, bidColor;
  final FontValue font;

  ProfileLevel(VolumeLevel level, Rectangle2D bounds, boolean alignLeft, boolean showBidAsk, Color askColor, Color bidColor, FontValue font) {
    this.levelInfo = level;
    this.bounds = bounds;
    this.alignLeft = alignLeft;
    this.showBidAsk = showBidAsk;
    this.askColor = askColor;
    this.bidColor = bidColor;
    this.font = font;
  }

  // the ask part from the bar's base, the bid part after it
  void draw(FXGraphics2D g, Color color) {
    g.setColor(color);
    g.fill(bounds);
    // The ask and bid widths are shares of the bar width. A width of 100 with volume 50, ask 30
    // and bid 20 gives wa = 60 and wb = 40.
    double v = levelInfo.getVolume(), w = bounds.getWidth(), wa = w * levelInfo.getAskVolume() / v, wb = w * levelInfo.getBidVolume() / v;
    // The split is drawn only for a positive total, since wa and wb divide by v.
    if (showBidAsk && v > 0) {
      g.setColor(askColor);
      // Left-aligned, ask fills from the left edge. Right-aligned, it fills inward from the right
      // edge, and bid follows it on the inner side.
      g.fillRect(alignLeft ? bounds.getX() : bounds.getMaxX() - wa, bounds.getY(), wa, bounds.getHeight());
      g.setColor(bidColor);
      g.fillRect(alignLeft ? bounds.getX() + wa : bounds.getMaxX() - wa - wb, bounds.getY(), wb, bounds.getHeight());
    }
    // There is no label without an enabled font, or when the bar is under 8 units tall.
    if (font == null || !font.isEnabled() || bounds.getHeight() < 8) return;
    TextLabel tl = new TextLabel(Formats.formatVolume(v), new TextStyle(font.getFont(), font.getColor()));
    // The label sits 2 units outside the bar, on the side away from its base, and is centred
    // vertically.
    tl.draw(g, alignLeft ? bounds.getMaxX() + 2 : bounds.getX() - tl.getWidth() - 2, bounds.getCenterY() - tl.getHeight() / 2.0);
  }

  String getText() { return buildTooltip(); }

  String buildTooltip() {
    // The tooltip has four lines: the price range, then the total, ask and bid volumes, each
    // labelled from Resources.
    return Resources.getString("LBL_PRICE_RANGE") + ": " + levelInfo.format(levelInfo.getLow()) + " - " + levelInfo.format(levelInfo.getHigh()) + "\n" + Resources.getString("LBL_VOLUME") + ": " + Formats.formatVolume(levelInfo.getVolume())
        + "\n" + Resources.getString("LBL_ASK_VOLUME") + ": " + Formats.formatVolume(levelInfo.getAskVolume()) + "\n" + Resources.getString("LBL_BID_VOLUME") + ": " + Formats.formatVolume(levelInfo.getBidVolume());
  }
}
