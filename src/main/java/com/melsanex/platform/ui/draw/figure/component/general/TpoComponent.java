/*
 * Describes the TPO chart component to the platform: its identity, the settings a user can edit,
 * and the factories for its renderer and instance. The settings are grouped into tabs, and
 * dependency rules tie some settings to others. The setting names defined here are the keys other
 * code reads back; for example, TpoProfileData reads ibRange, openRange, pocMethod, subInterval
 * and showVP. defineSettings clears the list first, so calling it again rebuilds the settings
 * rather than appending to them. createRenderer returns a fresh TpoModel, and createComponent
 * returns a ProfilePanel bound to this descriptor.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.AlignDescriptor;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleRangeDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.EnabledDependency;
import com.melsanex.platform.sdk.common.desc.FontDescriptor;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.common.desc.LineDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingTab;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.TimeSetting;
import com.melsanex.platform.sdk.common.desc.TimeValue;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentInfo;
import com.melsanex.platform.ui.draw.figure.component.ComponentInstance;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;

public class TpoComponent extends ComponentDescriptorBase {
  public TpoComponent() {
    // Identifies the component as tpo, with text key CMP_TPO, in ComponentGroup.TPO under the
    // ORDER_FLOW category.
    super(new ComponentInfo("tpo", "tpo", "CMP_TPO", ComponentGroup.TPO, Enums.ComponentCategory.ORDER_FLOW));
  }

  @Override
  public void defineSettings(Defaults defaults) {
    // Clearing first lets a repeated call rebuild the list from the current defaults instead of
    // adding duplicate descriptors.
    settings.clear();
    // liveData is kept with the other settings but is added through addInvisible rather than to a
    // tab.
    settings.addInvisible(new BooleanDescriptor("liveData", "LBL_LIVE_DATA", false));
    SettingTab tab;

    tab = settings.addTab("TAB_SETTINGS");
    // subInterval is taken in minutes: TpoProfileData multiplies it by 60000 to get the period
    // length, so the default 30 gives 1,800,000 ms periods. rowTotals and letters are the fonts
    // ProfileRowPainter uses for the cell-count label and the per-cell letters.
    tab.add("", new SettingDescriptor[] {
      new DoubleRangeDescriptor("tickInterval", "LBL_TICK_INTERVAL", new DoubleValue(1.0), 1, 999999, 1),
      new DoubleRangeDescriptor("subInterval", "LBL_SUB_INTERVAL", new DoubleValue(30.0), 1, 999999, 1),
      new BooleanDescriptor("useBars", "LBL_USE_HISTORICAL_BARS", true),
      new AlignDescriptor("pocMethod", "LBL_POC_METHOD", Enums.PocMethod.TIME),
      new FontDescriptor("rowTotals", "LBL_ROW_TOTALS", new FontValue(defaults.getFont()), true, false, "", true),
      new FontDescriptor("letters", "LBL_LETTERS", new FontValue(defaults.getFont(), false), true, false, "", true),
      new ColorDescriptor("openMarker", "LBL_OPEN_MARKER", new ColorInfo(defaults.getBlue(), false), true),
      new ColorDescriptor("closeMarker", "LBL_CLOSE_MARKER", new ColorInfo(defaults.getRed(), false), true),
      new LineDescriptor("pocLine", "LBL_POC_LINE", new LineInfo(defaults.getOrange(), false), true),
      new LineDescriptor("midLine", "LBL_MID_LINE", new LineInfo(defaults.getRed(), false), true),
      new LineDescriptor("highLine", "LBL_HIGH_LINE", new LineInfo(defaults.getBlue(), false), true),
      new LineDescriptor("lowLine", "LBL_LOW_LINE", new LineInfo(defaults.getBlue(), false), true),
      new FontDescriptor("lineFont", "LBL_LINE_LABEL_FONT", new FontValue(defaults.getFont()), true, false, "", true)
    });

    tab = settings.addTab("TAB_FORMAT");
    // cellWidth is the full horizontal step per cell. ProfileRowPainter fills cellWidth-1 pixels,
    // so the default 10 gives 9-pixel cells with a 1-pixel gap. cellGradient switches the period
    // shading in ProfileRowPainter.shadeBin.
    tab.add("", new SettingDescriptor[] {
      new AlignDescriptor("align", "LBL_DISPLAY_SIDE", Enums.Align.LEFT, Enums.Align.leftRight()),
      new DoubleRangeDescriptor("cellWidth", "LBL_CELL_WIDTH", new DoubleValue(10.0), 1, 999, 1),
      new BooleanDescriptor("cellGradient", "LBL_CELL_GRADIENT", true),
      new ColorDescriptor("barColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getBarColor(), 160))),
      new ColorDescriptor("pocBarColor", "LBL_POC_BAR_COLOR", new ColorInfo(withAlpha(defaults.getOrange(), 160)), true),
      new ColorDescriptor("fill", "LBL_FILL_COLOR", new ColorInfo(defaults.getFillColor(), false), true)
    });

    tab = settings.addTab("TAB_VALUE_AREA");
    // vaBarColor colors rows whose index lies inside the value-area range passed to
    // ProfileRowPainter.draw; valueAreaPercent defaults to 70.
    tab.add("", new SettingDescriptor[] {
      new BooleanDescriptor("showValueArea", "LBL_SHOW_VALUE_AREA", true),
      new DoubleRangeDescriptor("valueAreaPercent", "LBL_PERCENT_RANGE", new DoubleValue(70.0), 1, 100, 0.1),
      new ColorDescriptor("vaBarColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getGrey(), 160)), true),
      new LineDescriptor("rangeLines", "LBL_RANGE_LINE", new LineInfo(defaults.getLineColor(), 1.0f, dash3, false), true),
      new ColorDescriptor("rangeFill", "LBL_RANGE_FILL", new ColorInfo(withAlpha(defaults.getGrey(), 70), false), true)
    });
    settings.addDependency(new EnabledDependency("showValueArea", new String[] {"valueAreaPercent", "vaBarColor", "rangeLines", "rangeFill"}).setHideControl(true));

    tab = settings.addTab("TAB_IBR");
    // TpoProfileData casts the values of openRange and ibRange to int before passing them to
    // TPOProfile. The dependencies below use these two settings as the enabling settings for
    // orColor and ibrColor.
    tab.add("", new SettingDescriptor[] {
      new DoubleRangeDescriptor("openRange", "LBL_OPEN_RANGE", new DoubleValue(5.0), 1, 99, 1, true),
      new ColorDescriptor("orColor", "LBL_OR_COLOR", new ColorInfo(defaults.getGreen())),
      new DoubleRangeDescriptor("ibRange", "LBL_IBR_MIN", new DoubleValue(2.0), 1, 99, 1, true),
      new ColorDescriptor("ibrColor", "LBL_IBR_COLOR", new ColorInfo(defaults.getYellow())),
      new DoubleRangeDescriptor("ibrExt1", "LBL_IBR_EXT1", new DoubleValue(50.0), 1, 9999, 1),
      new LineDescriptor("ibrExtTop1", "LBL_IBR_EXT_TOP1", new LineInfo(defaults.getGreen(), false), true),
      new LineDescriptor("ibrExtBottom1", "LBL_IBR_EXT_BOTTOM1", new LineInfo(defaults.getRed(), false), true),
      new DoubleRangeDescriptor("ibrExt2", "LBL_IBR_EXT2", new DoubleValue(100.0), 1, 9999, 1),
      new LineDescriptor("ibrExtTop2", "LBL_IBR_EXT_TOP2", new LineInfo(defaults.getGreen(), false), true),
      new LineDescriptor("ibrExtBottom2", "LBL_IBR_EXT_BOTTOM2", new LineInfo(defaults.getRed(), false), true),
      new DoubleRangeDescriptor("ibrExt3", "LBL_IBR_EXT3", new DoubleValue(200.0), 1, 9999, 1),
      new LineDescriptor("ibrExtTop3", "LBL_IBR_EXT_TOP3", new LineInfo(defaults.getGreen(), false), true),
      new LineDescriptor("ibrExtBottom3", "LBL_IBR_EXT_BOTTOM3", new LineInfo(defaults.getRed(), false), true),
      new DoubleRangeDescriptor("ibrExt4", "LBL_IBR_EXT4", new DoubleValue(300.0), 1, 9999, 1),
      new LineDescriptor("ibrExtTop4", "LBL_IBR_EXT_TOP4", new LineInfo(defaults.getGreen(), false), true),
      new LineDescriptor("ibrExtBottom4", "LBL_IBR_EXT_BOTTOM4", new LineInfo(defaults.getRed(), false), true)
    });
    settings.addDependency(new EnabledDependency("openRange", new String[] {"orColor"}).setHideControl(true));
    settings.addDependency(new EnabledDependency("ibRange", new String[] {"ibrColor"}).setHideControl(true));
    // Each extension value depends on at least one of its top or bottom lines, hence or over anyOf
    // the pair. The defaults step through 50, 100, 200 and 300.
    settings.addDependency(EnabledDependency.or(anyOf(new String[] {"ibrExtTop1", "ibrExtBottom1"}), new String[] {"ibrExt1"}).setHideControl(true));
    settings.addDependency(EnabledDependency.or(anyOf(new String[] {"ibrExtTop2", "ibrExtBottom2"}), new String[] {"ibrExt2"}).setHideControl(true));
    settings.addDependency(EnabledDependency.or(anyOf(new String[] {"ibrExtTop3", "ibrExtBottom3"}), new String[] {"ibrExt3"}).setHideControl(true));
    settings.addDependency(EnabledDependency.or(anyOf(new String[] {"ibrExtTop4", "ibrExtBottom4"}), new String[] {"ibrExt4"}).setHideControl(true));

    tab = settings.addTab("TAB_VOLUME_PROFILE");
    // showVP also decides in TpoProfileData whether a VolumeProfile of totals is kept alongside
    // the TPO profile.
    tab.add("", new SettingDescriptor[] {
      new BooleanDescriptor("showVP", "LBL_SHOW_VOLUME_PROFILE", false, Icon.PROFILE)
    });
    tab.add("LBL_DISPLAY", new SettingDescriptor[] {
      new AlignDescriptor("vpSide", "LBL_DISPLAY_SIDE", Enums.VPSide.ADJACENT),
      new DoubleRangeDescriptor("vpWidth", "LBL_PROFILE_WIDTH", new DoubleValue(100.0), 1, 999, 1),
      new ColorDescriptor("vpBarColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getBarColor(), 160))),
      new ColorDescriptor("vpPocColor", "LBL_POC_BAR_COLOR", new ColorInfo(withAlpha(defaults.getOrange(), 160)), true),
      new LineDescriptor("vpPocLine", "LBL_POC_LINE", new LineInfo(defaults.getOrange(), false), true),
      new BooleanDescriptor("showVpBA", "LBL_SHOW_BID_ASK", true),
      new ColorDescriptor("vpBidColor", "LBL_BID_COLOR", new ColorInfo(defaults.getRed())),
      new ColorDescriptor("vpAskColor", "LBL_ASK_COLOR", new ColorInfo(withOpacity(defaults.getGreen(), 0.4))),
      new FontDescriptor("vpVolFont", "LBL_VOLUME_TOTALS", new FontValue(defaults.getFont()), true, false, "", true)
    });
    tab.add("LBL_VALUE_AREA", new SettingDescriptor[] {
      new BooleanDescriptor("showVPVA", "LBL_SHOW_VALUE_AREA", false),
      new DoubleRangeDescriptor("vpVAP", "LBL_PERCENT_RANGE", new DoubleValue(70.0), 1, 100, 0.1),
      new ColorDescriptor("vpVaBarColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getGrey(), 160)), true),
      new LineDescriptor("vpRangeLines", "LBL_RANGE_LINES", new LineInfo(defaults.getLineColor(), 1.0f, dash3, false), true),
      new ColorDescriptor("vpRangeFill", "LBL_RANGE_FILL", new ColorInfo(withAlpha(defaults.getGrey(), 70), false), true)
    });
    // Every volume-profile display and value-area setting depends on showVP.
    settings.addDependency(new EnabledDependency("showVP", new String[] {"vpSide", "vpWidth", "vpBarColor", "vpPocColor", "showVpBA", "showVPVA", "vpBidColor", "vpAskColor", "vpVolFont", "vpPocLine", "showVPVA", "vpVAP", "vpVaBarColor", "vpRangeLines", "vpRangeFill"}).setHideControl(true));
    // allOf requires both flags, so the value-area settings follow showVPVA only while showVP is
    // also on.
    settings.addDependency(new EnabledDependency(allOf(new String[] {"showVPVA", "showVP"}), new String[] {"vpVAP", "vpVaBarColor", "vpRangeLines", "vpRangeFill"}).setHideControl(true));
    // Likewise, the bid and ask colors follow showVpBA only while showVP is on.
    settings.addDependency(new EnabledDependency(allOf(new String[] {"showVpBA", "showVP"}), new String[] {"vpBidColor", "vpAskColor"}).setHideControl(true));

    tab = settings.addTab("TAB_SESSIONS");
    // ProfileRowPainter.isInRange adds the session start and end times to midnight. The default
    // third session runs 17:00 to 9:00 and so ends before it starts; isInRange resolves this by
    // moving one end across a day. A session is painted only while its color's isEnabled() is
    // true.
    tab.add("", new SettingDescriptor[] {
      new ColorDescriptor("s1Color", "LBL_SESSION1", new ColorInfo(defaults.getRed(), false), true),
      new TimeSetting("s1Start", "LBL_START_TIME", new TimeValue(9, 0)),
      new TimeSetting("s1End", "LBL_END_TIME", new TimeValue(13, 0)),
      new ColorDescriptor("s2Color", "LBL_SESSION2", new ColorInfo(defaults.getBlue(), false), true),
      new TimeSetting("s2Start", "LBL_START_TIME", new TimeValue(13, 0)),
      new TimeSetting("s2End", "LBL_END_TIME", new TimeValue(17, 0)),
      new ColorDescriptor("s3Color", "LBL_SESSION3", new ColorInfo(defaults.getYellow(), false), true),
      new TimeSetting("s3Start", "LBL_START_TIME", new TimeValue(17, 0)),
      new TimeSetting("s3End", "LBL_END_TIME", new TimeValue(9, 0))
    });
    // Each session's start and end times depend on that session's color setting.
    settings.addDependency(new EnabledDependency("s1Color", new String[] {"s1Start", "s1End"}).setHideControl(true));
    settings.addDependency(new EnabledDependency("s2Color", new String[] {"s2Start", "s2End"}).setHideControl(true));
    settings.addDependency(new EnabledDependency("s3Color", new String[] {"s3Start", "s3End"}).setHideControl(true));

    // align, showVP, barColor and fill are the settings offered as quick settings.
    settings.addQuickSettings(new String[] {"align", "showVP", "barColor", "fill"});
  }

  /**
   * Returns true, paired with createRenderer, which supplies the TpoModel that draws the profile.
   */
  @Override
  public boolean hasCustomRendering() { return true; }

  /**
   * Each call builds a new TpoModel bound to the given component and graph contexts.
   */
  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new TpoModel(ctx, gc);
  }

  /**
   * The instance is a ProfilePanel on the given chart panel, holding this descriptor.
   */
  @Override
  public ComponentInstance createComponent(ChartPanel panel) {
    return new ProfilePanel(panel, this);
  }
}
