/*
 * Draws a volume-at-price profile over a time span, one DeltaProfileRow per price level.
 * loadSettings copies each setting into the field of the same name by reflection, derives lighter
 * and darker shade colours, lets ComponentBase build the VolumeProfile, then computes ProfileStats
 * from it. layoutFigure turns each level into a row rectangle scaled by its share of the largest
 * volume. Rows draw themselves and supply tooltips, and the nested Descriptor registers the kind
 * and defines its two settings tabs.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Formats;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.*;
import com.melsanex.platform.sdk.common.desc.*;
import com.melsanex.platform.sdk.profile.*;
import com.melsanex.platform.ui.draw.figure.component.*;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import model.ComponentSettings;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The volume of its span at each price level, one DeltaProfileRow a level: histogram, delta bar and label. */
public class DeltaProfile extends ComponentBase {
  enum LabelType { VOLUME, BID_ASK, DELTA }
  enum FilterType { TEXT, COLOR, TEXT_COLOR }
  enum HistColorMethod { VOLUME, DELTA }
  enum HistColorAdjust { NONE, GRADIENT, LEVELS }

  // the delta bar: shown or not, and its side
  record DeltaBar(boolean isEnabled, Align getAlign) {}

  /**
   * Fields whose names match a setting key are filled by loadSettings; renaming one leaves it at
   * its previous value.
   */
  FontValue labelFont;
  Align labelAlign;
  LabelType labelType;
  String separator = " x ";
  boolean showZeros, showHistogram, invertGradient;
  DoubleValue labelFilter;
  FilterType filterType;
  HistColorMethod histColorMethod;
  HistColorAdjust histColorAdjust;
  DeltaBar deltaBar;
  ColorInfo volumeColor, bullDeltaColor, bearDeltaColor, lowVolumeColor, highVolumeColor, bullLowDeltaColor, bullHighDeltaColor, bearLowDeltaColor, bearHighDeltaColor;
  ColorInfo filteredColor = new ColorInfo(Color.LIGHT_GRAY);
  // the low and high shades begin at a quarter and three quarters of the largest volume or delta
  double lowVolumeLevel = .25, highVolumeLevel = .75, bullLowDeltaLevel = .25, bullHighDeltaLevel = .75, bearLowDeltaLevel = .25, bearHighDeltaLevel = .75, gradientFactor = .5;
  LineInfo volumeOutline, askOutline, bidOutline;
  List<DeltaProfileRow> rows = new ArrayList<>();
  /**
   * Set by loadSettings after the profile is built; layoutFigure divides by its largest volume.
   */
  private ProfileStats stats;

  DeltaProfile(ComponentContext ctx, GraphContext gc) {
    super(ctx, gc);
  }

  @Override
  public ProfileBase createProfile(long start, long end) {
    return new VolumeProfile(start, end, getTicker(), tickSize);
  }

  // each setting is read into the field of its name
  @Override
  public void loadSettings() {
    ComponentSettings s = component.getSettings();
    for (SettingDescriptor d : data.getSettingsDescriptor().getAll())
      try {
        // Only fields declared on DeltaProfile are found. A key with no such field, or a value of
        // the wrong type, throws and is skipped. Boolean fields read s.is, and the others take the
        // stored value.
        Field f = DeltaProfile.class.getDeclaredField(d.getKey());
        f.set(this, f.getType() == boolean.class ? s.is(d.getKey()) : s.get(d.getKey()));
      } catch (ReflectiveOperationException e) {}
    // The delta bar is built from two settings whose keys match no field.
    deltaBar = new DeltaBar(s.is("showDeltaBar"), s.getEnum("deltaBarAlign"));
    // the low and high shades of each colour are its lighter and darker ones
    lowVolumeColor = new ColorInfo(volumeColor.getColor().brighter());
    highVolumeColor = new ColorInfo(volumeColor.getColor().darker());
    bullLowDeltaColor = new ColorInfo(bullDeltaColor.getColor().brighter());
    bullHighDeltaColor = new ColorInfo(bullDeltaColor.getColor().darker());
    bearLowDeltaColor = new ColorInfo(bearDeltaColor.getColor().brighter());
    bearHighDeltaColor = new ColorInfo(bearDeltaColor.getColor().darker());
    // Runs after the fields are set, since ComponentBase's loadSettings reads tickInterval and
    // builds the profile through createProfile.
    super.loadSettings();
    // The cast holds because createProfile here returns a VolumeProfile.
    stats = new ProfileStats((VolumeProfile) profile);
  }

  // a row's histogram is as wide as the span at the level of most volume
  @Override
  public void layoutFigure() {
    super.layoutFigure();
    // The full width is at least 2 pixels, and each row gets its share of the largest volume: in a
    // 200-pixel span, a level with 50 of a 100 maximum gets 100 pixels.
    double w = Math.max(endPoint.getX() - startPoint.getX(), 2);
    List<DeltaProfileRow> list = new ArrayList<>();
    for (VolumeLevel l : ((VolumeProfile) profile).getLevels()) {
      double top = context.yFor(l.getHigh());
      // Each row runs on screen from the level's high down to its low.
      list.add(new DeltaProfileRow(this, l, createRect(startPoint.getX(), top, w * l.getVolume() / stats.getMaxVolume(), context.yFor(l.getLow()) - top)));
    }
    // The list is replaced whole, so tooltips read either the old rows or the new ones.
    rows = list;
  }

  @Override
  public void drawFigure(FXGraphics2D g) {
    // Rows whose isVisible is false are skipped.
    for (DeltaProfileRow r : rows)
      if (r.isVisible()) r.draw(g);
    drawSelection(g);
  }

  @Override
  public String getToolTip(Point2D p) {
    // The first row holding the point supplies the tooltip; outside every row there is none.
    for (DeltaProfileRow r : rows)
      if (r.contains(p.getX(), p.getY())) return r.getTooltip();
    return null;
  }

  ProfileStats getStats() { return stats; }

  String getText(String key, Object... args) { return Resources.getString(key, args); }

  String formatValue(double v) { return Formats.formatVolume(v); }

  /**
   * Text starts from the label font's colour, adjusted against the row's background or, if there
   * is none, the chart background.
   */
  Color getTextColor(Color bg) { return Util.fixForeground(labelFont.getColor(), bg == null ? getDefaults().getBackgroundColor() : bg); }

  public static class Descriptor extends ComponentDescriptorBase {
    public Descriptor() {
      super("delta_profile", ComponentGroup.TPO);
    }

    @Override
    public void defineSettings(Defaults d) {
      // Cleared first, so defining again does not add the tabs twice.
      settings.clear();
      // tickInterval ranges from 1 to 999999 in steps of 1, and ComponentBase still clamps it to
      // at least 1.
      settings.addTab("TAB_SETTINGS").add("",
        new DoubleRangeDescriptor("tickInterval", "LBL_TICK_INTERVAL", new DoubleValue(1), 1, 999999, 1),
        new BooleanDescriptor("useBars", "LBL_USE_HISTORICAL_BARS", true),
        new AlignDescriptor("labelType", "LBL_LABEL_TYPE", LabelType.VOLUME),
        new FontDescriptor("labelFont", "LBL_FONT", new FontValue(d.getFont()), true, false, "", true),
        new AlignDescriptor("labelAlign", "LBL_LABEL_ALIGN", Align.LEFT),
        new DoubleRangeDescriptor("labelFilter", "LBL_LABEL_FILTER", new DoubleValue(100, false), 0, 1e9, 1, true),
        new AlignDescriptor("filterType", "LBL_FILTER_TYPE", FilterType.TEXT),
        new BooleanDescriptor("showDeltaBar", "LBL_DELTA_BAR", false),
        new AlignDescriptor("deltaBarAlign", "LBL_DELTA_BAR_SIDE", Align.MIDDLE),
        new LineDescriptor("volumeOutline", "LBL_VOLUME_OUTLINE", new LineInfo(d.getOrange(), false), true),
        new LineDescriptor("askOutline", "LBL_ASK_OUTLINE", new LineInfo(d.getGreen(), false), true),
        new LineDescriptor("bidOutline", "LBL_BID_OUTLINE", new LineInfo(d.getRed(), false), true));
      settings.addTab("TAB_HISTOGRAM").add("",
        new BooleanDescriptor("showHistogram", "LBL_SHOW_HISTOGRAM", true),
        new AlignDescriptor("histColorMethod", "LBL_COLOR_BY", HistColorMethod.DELTA),
        new AlignDescriptor("histColorAdjust", "LBL_COLOR_ADJUST", HistColorAdjust.GRADIENT),
        new ColorDescriptor("volumeColor", "LBL_VOLUME_COLOR", new ColorInfo(d.getBarColor())),
        new ColorDescriptor("bullDeltaColor", "LBL_BULL_COLOR", new ColorInfo(d.getGreen())),
        new ColorDescriptor("bearDeltaColor", "LBL_BEAR_COLOR", new ColorInfo(d.getRed())));
      // Ties deltaBarAlign to showDeltaBar and filterType to labelFilter, with setHideControl on
      // for both.
      settings.addDependency(new EnabledDependency("showDeltaBar", "deltaBarAlign").setHideControl(true));
      settings.addDependency(new EnabledDependency("labelFilter", "filterType").setHideControl(true));
    }

    @Override
    public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
      return new DeltaProfile(ctx, gc);
    }
  }
}
