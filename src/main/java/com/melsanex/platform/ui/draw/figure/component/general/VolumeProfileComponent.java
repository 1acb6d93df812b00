/*
 * Draws a volume profile for a chart time range: one horizontal bar per price level, sized against
 * the point-of-control level, plus an optional value-area fill, range lines and labeled POC, mid,
 * high and low lines. loadSettings copies the component settings into fields, and layoutFigure
 * turns the profile's levels into ProfileLevel rectangles stored in levels. drawFigure,
 * getToolTip, contains and drawLabeledLine all read that list, so settings must be loaded and
 * layout must run before drawing or hit testing. layoutFigure replaces levels as a whole instead
 * of changing it, and readers copy the reference to a local before using it.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.profile.ProfileBase;
import com.melsanex.platform.sdk.profile.VolumeLevel;
import com.melsanex.platform.sdk.profile.VolumeProfile;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.graph.PriceScale;

import app.chartui.TextLabel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;

public class VolumeProfileComponent extends ComponentBase {
  boolean alignLeft;
  DoubleValue maxWidth;
  Color barColor, bidColor, askColor;
  ColorInfo pocBarColor, fill, vaBarColor, rangeFill;
  FontValue volFont, lineFont;
  LineInfo pocLine, midLine, highLine, lowLine, rangeLines;
  boolean showBidAsk, showValueArea;
  double valueAreaPercent;

  List<ProfileLevel> levels = new ArrayList<>();

  VolumeProfileComponent(ComponentContext ctx, GraphContext gc) {
    super(ctx, gc);
  }

  /** Adds the popup menu items. */
  @Override
  public void addContextMenuItems(ContextMenu menu, Point2D point) {
    addAction(menu, Action.SHOW_FILL);
    // The toggle writes the stored setting key, which for bid/ask is "showBAVol". These keys must
    // match the strings read in loadSettings.
    addToggle(menu, "LBL_SHOW_VALUE_AREA", showValueArea, action -> action.set("showValueArea", !showValueArea));
    addToggle(menu, "LBL_SHOW_BID_ASK", showBidAsk, action -> action.set("showBAVol", !showBidAsk));
    Menu m = addSubMenu(menu, "LBL_DISPLAY_SIDE");
    for (Align align : Align.leftRight()) {
      // The radio whose Align equals the current "align" setting is checked. Picking one writes
      // "align", which loadSettings turns into alignLeft.
      addRadio(m, align.toString(), align == component.getSettings().getEnum("align"), action -> action.set("align", align));
    }
  }

  /** Builds mouse hover tooltip for this component. */
  @Override
  public String getToolTip(Point2D point) {
    GraphContext gc = getGraphContext();
    if (gc == null || levels == null) return "";
    if (gc.getDataContext() == null) return "";
    for (ProfileLevel level : levels) {
      // The first level whose bar rectangle holds the point supplies the text. If no bar is hit,
      // the method falls through to the range summary.
      if (level.bounds.contains(point.getX(), point.getY())) return level.getText();
    }
    // else display tooltip with information about range
    String s = getString("CMP_VOLUME_PROFILE") + "\n" + formatTime(startPoint.getTime()) + " - " + formatTime(endPoint.getTime());
    if (profile != null) {
      s += "\n" + translate("LBL_TOP") + ": " + formatPrice(profile.getTop());
      s += "\n" + translate("LBL_BOTTOM") + ": " + formatPrice(profile.getBottom());
    }
    return s;
  }
  
  public VolumeProfile getProfile() {
    return (VolumeProfile) profile;
  }
  
  @Override
  public ProfileBase createProfile(long startTime, long endTime) {
    // Both the graph context and its data context are dereferenced here, so both must be present
    // when a profile is created.
    return new VolumeProfile(startTime, endTime, getGraphContext().getDataContext().getTicker(), tickSize);
  }
  
  /** Loads the configuration settings. */
  @Override
  public void loadSettings() {
    SettingsBase settings = component.getSettings();
    alignLeft = settings.getEnum("align") == Align.LEFT;
    maxWidth = settings.get("maxWidth");
    barColor = settings.getColor("barColor");
    pocBarColor = settings.get("pocBarColor");
    showBidAsk = settings.is("showBAVol");
    bidColor = settings.getColor("bidColor");
    askColor = settings.getColor("askColor");
    fill = settings.get("fill");
    volFont = settings.get("volFont");
    pocLine = settings.get("pocLine");
    midLine = settings.get("midLine");
    highLine = settings.get("highLine");
    lowLine = settings.get("lowLine");
    lineFont = settings.get("lineFont");
    showValueArea = settings.is("showValueArea");
    valueAreaPercent = settings.getDouble("valueAreaPercent");
    vaBarColor = settings.get("vaBarColor");
    rangeLines = settings.get("rangeLines");
    rangeFill = settings.get("rangeFill");
    // The base class loads its settings only after this class has set its own fields.
    super.loadSettings();
  }

  /** Checks if this point is inside this component. */
  @Override
  public boolean contains(Point2D point) {
    if (super.contains(point)) return true;
    List<ProfileLevel> levels = this.levels;
    // Before any layout, or when there is no volume, the hit test falls back to the component's
    // overall bounds.
    if (isEmpty(levels)) return bounds.contains(point);
    for (ProfileLevel level : levels)
      if (level.bounds.contains(point)) return true;
    return false;
  }

  /** Calculates the level bars and their bounds. */
  @Override
  public void layoutFigure() {
    super.layoutFigure();
    PriceScale s = getGraphContext().getPriceScale();
    VolumeProfile vp = (VolumeProfile)profile;
    // maxSize is the width of the longest (POC) bar. It is maxWidth when that is enabled,
    // otherwise the distance from the start point to the right edge of the bounds, e.g. startX 100
    // and maxX 400 give 300.
    final double maxSize = this.maxWidth.isEnabled() ? this.maxWidth.getValue() : Math.abs(bounds.getMaxX() - startPoint.getX());
    List<ProfileLevel> bars = new ArrayList<>();
    VolumeLevel maxLevel = vp.getPocLevel();
    // Without a POC level there are no bars, so an empty list is stored to clear bars left from an
    // earlier layout.
    if (maxLevel == null) {
      levels = bars;
      return;
    }
    double x = alignLeft ? startPoint.getX() : (bounds.getMaxX() - maxSize);
    // The bar area may start at most half of maxSize left of the start point. For example,
    // right-aligned with startX 100, maxX 150 and maxSize 160, x is -10 and is clamped to 20.
    if (x < startPoint.getX() - maxSize / 2) x = startPoint.getX() - maxSize / 2;
    // Right edge of the bar area, used when the bars are right aligned
    double right = x + maxSize;

    for (VolumeLevel level : vp.getLevels()) {
      // Bar width is the level volume divided by the POC volume, times maxSize, but never less
      // than 2 px. For example, 50 / 200 * 160 gives 40.
      final double w = atLeast(level.getVolume() / maxLevel.getVolume() * maxSize, 2);
      double top = s.toY(level.getLow());
      double bottom = s.toY(level.getHigh());
      // Left-aligned bars start at x, while right-aligned bars end at right. minOf picks the upper
      // screen edge of the two price-to-pixel conversions, and the height is at least 2.
      bars.add(new ProfileLevel(level, createBounds(alignLeft ? x : right - w, minOf(top, bottom), w, atLeast(scaleWidth(top - bottom), 2)), alignLeft, showBidAsk, askColor, bidColor, volFont));
    }
    levels = bars;
  }

  /** Draws the component. */
  @Override
  public void drawFigure(FXGraphics2D g) {
    if (fill.isEnabled()) {
      Color c = fill.getValue();
      if (c == null) c = getDefaults().SHAPE_FILL;
      g.setColor(c);
      g.fill(bounds);
    }
    List<ProfileLevel> levels = this.levels;
    if (isNotEmpty(levels)) {
      VolumeProfile vp = (VolumeProfile) profile;
      // The percent setting becomes a fraction, e.g. 70 becomes 0.70. Index 0 of the result is
      // read as the bottom level and index 1 as the top; a negative index skips the value area.
      int[] vaRange = vp.getValueArea(valueAreaPercent / 100.0);
      int vaTop = vaRange[1];
      int vaBottom = vaRange[0];
      double rightLineWidth = maxWidth.isEnabled() ? maxWidth.getValue() : Math.abs(endPoint.getX() - startPoint.getX());
      // Draw the value area fill and range lines
      if (showValueArea && vaTop >= 0 && vaBottom >= 0) {
        // Indices are clamped to the last laid-out level so that levels.get cannot go out of
        // range.
        if (vaTop >= levels.size()) vaTop = levels.size() - 1;
        if (vaBottom >= levels.size()) vaBottom = levels.size() - 1;
        ProfileLevel topLevel = levels.get(vaTop);
        ProfileLevel bottomLevel = levels.get(vaBottom);
        // Draw fill for value area range
        if (rangeFill.isEnabled()) {
          double vat = topLevel.bounds.getY();
          double vab = bottomLevel.bounds.getMaxY();
          // The fill spans rightLineWidth, starting at the start point when left-aligned or ending
          // at the right edge of the bounds otherwise.
          double x = alignLeft ? startPoint.getX() : (bounds.getMaxX() - rightLineWidth);
          Color c = rangeFill.getValue();
          if (c == null) c = getDefaults().SHAPE_FILL;
          g.setColor(c);
          g.fillRect(x, vat, rightLineWidth, vab - vat);
        }
        // Draw the value area top line
        drawLabeledLine(g, rangeLines, "", topLevel.levelInfo.getHigh());
        // Draw the value area bottom line
        drawLabeledLine(g, rangeLines, "", bottomLevel.levelInfo.getLow());
      }
      if (pocLine.isEnabled()) {
        VolumeLevel poc = vp.getPocLevel();
        if (poc != null) {
          // The POC line is drawn at the middle price of the POC level, e.g. low 100 and high 101
          // give 100.5.
          double pocPrice = (poc.getLow() + poc.getHigh()) / 2;
          drawLabeledLine(g, pocLine, "P:", (float)pocPrice);
        }
      }
      drawLabeledLine(g, midLine, "M:", (vp.getTop() + vp.getBottom()) / 2.0F);
      drawLabeledLine(g, highLine, "H:", vp.getTop());
      drawLabeledLine(g, lowLine, "L:", vp.getBottom());

      for (int i=0; i<levels.size(); i++) {
        ProfileLevel level = levels.get(i);
        Color lvlBarColor = barColor;
        // Colour priority is the POC colour first, then the value-area colour for indices from
        // vaBottom to vaTop, and barColor otherwise.
        if (pocBarColor.isEnabled() && level.levelInfo.isPOC()) {
          lvlBarColor = pocBarColor.getColor();
        }
        else if (showValueArea && vaBarColor.isEnabled()) {
          if (i >= vaBottom && i <= vaTop)
            lvlBarColor = vaBarColor.getColor();
        }
        level.draw(g, lvlBarColor);
      }
    }
    drawOverlay(g);
    drawSelection(g);
  }

  /** Draws a horizontal line and optionally a label. */
  public void drawLabeledLine(FXGraphics2D g, LineInfo line, String label, float y) {
    List<ProfileLevel> levels = this.levels;
    // Nothing is drawn when the line is disabled or no levels are laid out.
    if (line.isEnabled() && !isEmpty(levels)) {
      GraphContext gc = getGraphContext();
      // Find the level area that includes the price
      ProfileLevel levelArea = null;
      // The line stops at the edge of the first bar whose price range contains y, so it does not
      // cross that bar.
      for (ProfileLevel level : levels)
        if (level.levelInfo.contains(y)) {
          levelArea = level;
          break;
        }
      Rectangle2D b = getGraphContext().getContentBounds();
      double x1 = startPoint.getX();
      // With extendRight set, the line reaches the right edge of the chart content instead of the
      // end point.
      double x2 = extendRight ? b.getMaxX() : endPoint.getX();
      double width = endPoint.getX() - startPoint.getX();
      // When right-aligned and the range is narrower than maxWidth, the line starts maxWidth left
      // of x2 so it spans the bar area.
      if (!alignLeft && maxWidth.isEnabled() && x2 - x1 < maxWidth.getValue()) x1 = x2 - maxWidth.getValue();
      if (levelArea != null) {
        if (alignLeft) x1 = levelArea.bounds.getMaxX();
        else x2 = levelArea.bounds.getX();
      }
      double yc = gc.getPriceScale().toY(y);
      // The line never starts more than half the range width left of the start point.
      if (x1 < startPoint.getX() - width / 2) x1 = startPoint.getX() - width / 2;
      if (lineFont.isEnabled()) {
        Ticker ticker = gc.getDataContext().getTicker();
        // The price is rounded to the ticker's precision before formatting.
        String text = ticker.format(ticker.round(y));
        if (label != "") text = label + " " + text;
        TextLabel tl = createLabel(text, lineFont.getValue());
        if (alignLeft) {
          // Left-aligned labels sit at the right end and the line is shortened by the label width
          // plus 2. Right-aligned labels sit at the left end and the line starts after the label
          // width plus 4.
          tl.draw(g, x2 - tl.getWidth(), yc-tl.getHeight()/2);
          x2 -= (tl.getWidth() + 2);
        }
        else {
          tl.draw(g, x1 + 2, yc-tl.getHeight()/2);
          x1 += tl.getWidth() + 4;
        }
      }
      applyLine(g, line);
      g.drawLine(x1, yc, x2, yc);
    }
  }
}
