/*
 * Declares the volume profile component: its identity and grouping, the settings schema with
 * defaults and ranges, and factories for its renderer and chart instance. defineSettings builds
 * the schema that VolumeProfileComponent.loadSettings reads, so every key added here must match a
 * string read there. Dependencies hide controls whose owning switch is off, and quick settings
 * expose alignment, bar colour and fill. createRenderer returns the VolumeProfileComponent
 * renderer, and createComponent wraps the panel in a ProfilePanel.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.ComponentCategory;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleDescriptor;
import com.melsanex.platform.sdk.common.desc.AlignDescriptor;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleRangeDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.FontDescriptor;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.common.desc.LineDescriptor;
import com.melsanex.platform.sdk.common.desc.EnabledDependency;
import com.melsanex.platform.sdk.common.desc.SettingTab;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentInfo;
import com.melsanex.platform.ui.draw.figure.component.ComponentInstance;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;

public class VolumeProfileDescriptor extends ComponentDescriptorBase {
  
  public VolumeProfileDescriptor() {
    // The info carries the id, a short name, the display-name key, the TPO group and the
    // order-flow category.
    super(new ComponentInfo("volume_profile", "vp", "CMP_VOLUME_PROFILE", ComponentGroup.TPO, ComponentCategory.ORDER_FLOW));
  }
  
  @Override
  public void defineSettings(Defaults defaults) {
    // The settings are cleared first so that calling defineSettings again does not add duplicate
    // descriptors.
    settings.clear();
    // liveData is stored but never shown in the dialog, and it defaults to off.
    settings.addInvisible(new BooleanDescriptor("liveData", "LBL_LIVE_DATA", false));
    SettingTab tab = settings.addTab("TAB_SETTINGS");
    // The tick interval defaults to 1, with a range of 1 to 999999 in steps of 1. Historical bars
    // are used by default.
    tab.add("", new DoubleDescriptor("tickInterval", "LBL_TICK_INTERVAL", 1, 1, 999999, 1), new BooleanDescriptor("useBars", "LBL_USE_HISTORICAL_BARS", true));
    tab = settings.addTab("TAB_DISPLAY");
    tab.add("",
        new AlignDescriptor("align", "LBL_DISPLAY_SIDE", Align.RIGHT, Align.leftRight()),
        new DoubleRangeDescriptor("maxWidth", "LBL_MAX_BAR_WIDTH", new DoubleValue(160), 1, 999, 1, true),
        new ColorDescriptor("barColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getBlue(), 160))),
        new ColorDescriptor("pocBarColor", "LBL_POC_BAR_COLOR", new ColorInfo(withAlpha(defaults.getOrange(), 160)), true),

        new BooleanDescriptor("showBAVol", "LBL_SHOW_BID_ASK", false),
        new ColorDescriptor("bidColor", "LBL_BID_COLOR", new ColorInfo(defaults.getRed())),
        new ColorDescriptor("askColor", "LBL_ASK_COLOR", new ColorInfo(withOpacity(defaults.getGreen(), 0.4))),
        new ColorDescriptor("fill", "LBL_FILL_COLOR", new ColorInfo(defaults.getFillColor(), false), true),
        new FontDescriptor("volFont", "LBL_VOLUME_TOTALS", new FontValue(defaults.getFont()), true, false, "", true),

        new LineDescriptor("pocLine", "LBL_POC_LINE", new LineInfo(defaults.getOrange(), false), true),
        new LineDescriptor("midLine", "LBL_MID_LINE", new LineInfo(defaults.getRed(), false), true),
        new LineDescriptor("highLine", "LBL_HIGH_LINE", new LineInfo(defaults.getBlue(), false), true),
        new LineDescriptor("lowLine", "LBL_LOW_LINE", new LineInfo(defaults.getBlue(), false), true),
        new FontDescriptor("lineFont", "LBL_LINE_LABEL_FONT", new FontValue(defaults.getFont()), true, false, "", true)
    );
    tab = settings.addTab("TAB_VALUE_AREA");
    tab.add("",
        new BooleanDescriptor("showValueArea", "LBL_SHOW_VALUE_AREA", true),
        new DoubleRangeDescriptor("valueAreaPercent", "LBL_PERCENT_RANGE", new DoubleValue(70), 1, 100, 0.1),
        new ColorDescriptor("vaBarColor", "LBL_BAR_COLOR", new ColorInfo(withAlpha(defaults.getGrey(), 160)), true),
        new LineDescriptor("rangeLines", "LBL_RANGE_LINE", new LineInfo(defaults.getLineColor(), 1.0f, new float[] { 3f, 3f }, true), true),
        new ColorDescriptor("rangeFill", "LBL_RANGE_FILL", new ColorInfo(withAlpha(defaults.getGrey(), 70), true))
    );
    // The bid and ask colours are hidden unless bid/ask volume display is switched on.
    settings.addDependency(new EnabledDependency("showBAVol", "bidColor", "askColor").setHideControl(true));
    // All value-area settings are hidden while showValueArea is off.
    settings.addDependency(new EnabledDependency("showValueArea", "valueAreaPercent", "vaBarColor", "rangeLines", "rangeFill").setHideControl(true));
    settings.addQuickSettings("align", "barColor", "fill");
  }
  
  /** This is an overlay Component. */
  @Override
  public boolean isOverlay() {
    // Returning true makes this an overlay component.
    return true;
  }
  
  /** Instantiates the Component renderer. */
  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new VolumeProfileComponent(ctx, gc);
  }
  
  @Override
  public ComponentInstance createComponent(ChartPanel panel) {
    // The chart-side instance is a ProfilePanel bound to this descriptor.
    return new ProfilePanel(panel, this);
  }
}
