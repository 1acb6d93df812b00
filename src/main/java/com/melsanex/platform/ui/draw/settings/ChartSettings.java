/*
 * Holds every setting of one chart as plain fields with defaults, along with mutable collections
 * of indicators, widgets, labels, studies, per-instance flags and carried-over options. A caller
 * can change several values and then announce them with one notifyUpdated call.
 * createChartSettings gives a copy whose collections are new, so the copy can be edited apart from
 * the original. A block of setters under older names forwards to the current setters or writes
 * into instanceSettings or options by fixed keys.
 */
package com.melsanex.platform.ui.draw.settings;

import com.melsanex.platform.common.Enums.BarScheme;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.ChartShade;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.LineChartLabel;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.Scaling;
import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.BaseInfo;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.desc.FontValue;

import app.chart.render.StudyInstance;

import chart.SettingsDescriptor;

import items.WidgetInfo;
import values.TimeZoneSetting;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of one chart. The setters only store the value; notifyUpdated tells the listeners
 * (the chart's view model) that the settings changed.
 */
public class ChartSettings implements Cloneable {
    /**
     * Defaults to 15-minute bars until another size is set.
     */
    private BarSize barSize = BarSize.minute(15);
    /**
     * The default bar spacing; the dialog's number field edits it, and setBarWidth forwards to it.
     */
    private double spacing = 6.0;
    private boolean showPriceAxis = true;
    private boolean showAnalysis = true;
    private boolean showCommentary = true;
    private boolean showTrendLines = true;
    private boolean showStudies = true;
    private boolean rangeOutline = false;
    /**
     * Linear by default; the dialog switches only between LINEAR and SEMI_LOG.
     */
    private YScaleType yScaleType = YScaleType.LINEAR;
    private boolean showGrid = true;
    private BarData barData = BarData.PRICE;
    private BarType barType = BarType.CANDLESTICK;
    private BarInput barInput = BarInput.CLOSE;
    private DataMode dataMode = DataMode.NORMAL;
    /**
     * Auto-scaling by default, with fixedTicks and fixedPercent starting at 0.
     */
    private Scaling scaling = Scaling.AUTO_SCALE;
    private boolean lockComponents = false;
    private boolean groupStudies = false;
    private boolean cursorData = false;
    private boolean hiddenComponents = false;
    private boolean extendedData = false;
    private boolean restartDaily = false;
    private boolean showLegend = true;
    private boolean showOrders = true;
    private boolean showExecutions = true;
    private boolean showSessions = true;
    private boolean showRenkoWicks = false;
    private boolean showHybridReversal = false;
    private boolean scaleToPriceOnly = false;
    private boolean realSpacing = false;
    /**
     * Top and bottom default to 10 and have setters. Left and right default to 0 and have getters
     * only.
     */
    private double leftMargin = 0, rightMargin = 0, topMargin = 10, bottomMargin = 10;
    private double valueOffset = 0;
    /**
     * percentBase defaults to 1.0 and has no setter here.
     */
    private double fixedTicks = 0, fixedPercent = 0, percentBase = 1.0;
    /**
     * Enabled, with a padding of 5. The dialog replaces the whole object when either part is
     * edited.
     */
    private AutoScroll autoScroll = new AutoScroll(true, 5);
    /**
     * Starts with no zone of its own and the flag off, so the dialog then preselects the default
     * time zone.
     */
    private TimeZoneSetting timeZoneSetting = new TimeZoneSetting(null, false);
    private ChartTheme chartTheme = ChartTheme.LIGHT;
    private BarTheme barTheme = BarTheme.DEFAULT;
    private LineChartLabel lineLabel = LineChartLabel.PRICE;
    // The large symbol and description label drawn behind the bars
    private boolean showSymbolLabel = false;
    private boolean watermarkHidden = false;
    /**
     * Both fonts start shown, with a null text colour in the FontValue.
     */
    private FontValue symbolFont = new FontValue(new Font(Font.SANS_SERIF, Font.BOLD, 48), null, true);
    private FontValue descriptionFont = new FontValue(new Font(Font.SANS_SERIF, Font.PLAIN, 16), null, true);
    /**
     * Gray, with the custom-colour flag off.
     */
    private ColorInfo labelColor = new ColorInfo(Color.GRAY, false);
    /**
     * A fraction: 0.2 means 20% opaque.
     */
    private double labelOpacity = 0.2;
    private Location labelLocation = Location.CENTER;
    /**
     * Mutable and handed out as is by getIndicators; only createChartSettings copies it.
     */
    private List<IndicatorInfo> indicators = new ArrayList<>();
    private List<WidgetInfo> widgets = new ArrayList<>();
    /**
     * Per-instance flags by key, such as showDOMPanel or showOrders; the older-name setters below
     * write into it.
     */
    private Map<String, Object> instanceSettings = new HashMap<>();
    private BarScheme barScheme = BarScheme.STANDARD;
    /**
     * Chart labels. setChartLabels stores whatever list it is given.
     */
    private List<SettingsDescriptor> labels = new ArrayList<>();
    // settings of the older charts that nothing here reads: kept by name and carried by templates
    private Map<String, Object> options = new HashMap<>();
    /**
     * Handed out live by getStudies; copying happens only in createChartSettings.
     */
    private List<StudyInstance> studies = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyUpdated iterates; the
     * loop runs over a snapshot.
     */
    private List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /** Keeps the price range moving with the quote, padded by a number of ticks. */
    public static class AutoScroll extends BaseInfo {
        /**
         * Final, so changing the padding means building a new AutoScroll.
         */
        private final double padding;

        /**
         * The enabled flag is kept by BaseInfo.
         */
        public AutoScroll(boolean enabled, double padding) {
            super(enabled);
            this.padding = padding;
        }

        public double getPadding() { return padding; }
    }

    /** A copy of these settings, without the listeners. */
    public ChartSettings createChartSettings() {
        // clone is shallow: every field is first copied by reference, and then each collection
        // below is replaced with a new one holding the same elements.
        try {
            ChartSettings copy = (ChartSettings) clone();
            // Only the containers are new; the elements are shared with the original, so adding or
            // removing affects one side only.
            copy.indicators = new ArrayList<>(indicators);
            copy.widgets = new ArrayList<>(widgets);
            copy.instanceSettings = new HashMap<>(instanceSettings);
            copy.labels = new ArrayList<>(labels);
            copy.options = new HashMap<>(options);
            copy.studies = new ArrayList<>(studies);
            // Without a fresh list the copy would notify the original's listeners.
            copy.listeners = new CopyOnWriteArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, so it is
            // wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Duplicates are allowed, and a listener added twice runs twice per notification.
     */
    public void addListener(Runnable listener) { listeners.add(listener); }

    /**
     * Removes one occurrence; a listener that is not registered is ignored.
     */
    public void removeListener(Runnable listener) { listeners.remove(listener); }

    public void notifyUpdated() {
        // Runs the listeners in the order they were added, on the calling thread; an exception
        // from one stops the rest.
        for (Runnable r : listeners) r.run();
    }

    public BarSize getBarSize() { return barSize; }
    /**
     * Stores only; listeners learn of the change at the next notifyUpdated.
     */
    public void setBarSize(BarSize barSize) { this.barSize = barSize; }
    /** The bar size as the chart title shows it. */
    public String getBarSizeText() { return barSize == null ? "" : barSize.toString(); }
    public double getSpacing() { return spacing; }
    public void setSpacing(double spacing) { this.spacing = spacing; }
    public boolean isShowPriceAxis() { return showPriceAxis; }
    public void setShowPriceAxis(boolean showPriceAxis) { this.showPriceAxis = showPriceAxis; }
    public boolean isShowAnalysis() { return showAnalysis; }
    public void setShowAnalysis(boolean showAnalysis) { this.showAnalysis = showAnalysis; }
    public boolean isShowCommentary() { return showCommentary; }
    public void setShowCommentary(boolean showCommentary) { this.showCommentary = showCommentary; }
    public boolean isShowTrendLines() { return showTrendLines; }
    public void setShowTrendLines(boolean showTrendLines) { this.showTrendLines = showTrendLines; }
    public boolean isShowStudies() { return showStudies; }
    public void setShowStudies(boolean showStudies) { this.showStudies = showStudies; }
    public boolean isRangeOutline() { return rangeOutline; }
    public void setRangeOutline(boolean rangeOutline) { this.rangeOutline = rangeOutline; }
    public YScaleType getYScaleType() { return yScaleType; }
    public void setYScaleType(YScaleType yScaleType) { this.yScaleType = yScaleType; }
    public boolean isShowGrid() { return showGrid; }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }
    public BarData getBarData() { return barData; }
    public void setBarData(BarData barData) { this.barData = barData; }
    public BarType getBarType() { return barType; }
    public void setBarType(BarType barType) { this.barType = barType; }
    public BarInput getBarInput() { return barInput; }
    public DataMode getDataMode() { return dataMode; }
    /**
     * The dialog sets this together with the bar type: HEIKIN_ASHI for HA types, PERCENT_CHANGE
     * for percent-change bars, and NORMAL otherwise.
     */
    public void setDataMode(DataMode dataMode) { this.dataMode = dataMode; }
    public Scaling getScaling() { return scaling; }
    public void setScaling(Scaling scaling) { this.scaling = scaling; }
    public boolean isLockComponents() { return lockComponents; }
    public void setLockComponents(boolean lockComponents) { this.lockComponents = lockComponents; }
    public boolean isGroupStudies() { return groupStudies; }
    public void setGroupStudies(boolean groupStudies) { this.groupStudies = groupStudies; }
    public boolean isCursorData() { return cursorData; }
    public void setCursorData(boolean cursorData) { this.cursorData = cursorData; }
    public boolean isHiddenComponents() { return hiddenComponents; }
    public void setHiddenComponents(boolean hiddenComponents) { this.hiddenComponents = hiddenComponents; }
    public boolean isExtendedData() { return extendedData; }
    public void setExtendedData(boolean extendedData) { this.extendedData = extendedData; }
    public boolean isRestartDaily() { return restartDaily; }
    public void setRestartDaily(boolean restartDaily) { this.restartDaily = restartDaily; }
    public boolean isShowLegend() { return showLegend; }
    public boolean isShowOrders() { return showOrders; }
    public void setShowOrders(boolean showOrders) { this.showOrders = showOrders; }
    public boolean isShowExecutions() { return showExecutions; }
    public void setShowExecutions(boolean showExecutions) { this.showExecutions = showExecutions; }
    public boolean isShowSessions() { return showSessions; }
    public boolean isShowRenkoWicks() { return showRenkoWicks; }
    public boolean isShowHybridReversal() { return showHybridReversal; }
    public boolean isScaleToPriceOnly() { return scaleToPriceOnly; }
    public boolean isRealSpacing() { return realSpacing; }
    public double getLeftMargin() { return leftMargin; }
    public double getRightMargin() { return rightMargin; }
    public double getTopMargin() { return topMargin; }
    public void setTopMargin(double topMargin) { this.topMargin = topMargin; }
    public double getBottomMargin() { return bottomMargin; }
    public void setBottomMargin(double bottomMargin) { this.bottomMargin = bottomMargin; }
    public void setValueOffset(double valueOffset) { this.valueOffset = valueOffset; }
    public double getFixedTicks() { return fixedTicks; }
    public void setFixedTicks(double fixedTicks) { this.fixedTicks = fixedTicks; }
    public double getFixedPercent() { return fixedPercent; }
    public void setFixedPercent(double fixedPercent) { this.fixedPercent = fixedPercent; }
    public double getPercentBase() { return percentBase; }
    /**
     * Returns the current object; the dialog replaces it instead of changing it.
     */
    public AutoScroll getAutoScroll() { return autoScroll; }
    public TimeZoneSetting getTimeZoneSetting() { return timeZoneSetting; }
    /**
     * The dialog passes a new TimeZoneSetting holding the chosen zone and the own-zone flag.
     */
    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting) { this.timeZoneSetting = timeZoneSetting; }
    public ChartTheme getChartTheme() { return chartTheme; }
    /**
     * Alias of getChartTheme.
     */
    public ChartTheme getTheme() { return getChartTheme(); }
    public BarTheme getBarTheme() { return barTheme; }
    public LineChartLabel getLineLabel() { return lineLabel; }
    public boolean isShowSymbolLabel() { return showSymbolLabel; }
    public boolean isWatermarkHidden() { return watermarkHidden; }
    public FontValue getSymbolFont() { return symbolFont; }
    public FontValue getDescriptionFont() { return descriptionFont; }
    public ColorInfo getLabelColor() { return labelColor; }
    /** A fraction from 0 to 1. */
    public double getLabelOpacity() { return labelOpacity; }
    public Location getLabelLocation() { return labelLocation; }
    /**
     * The live list, so callers that edit it change these settings directly.
     */
    public List<IndicatorInfo> getIndicators() { return indicators; }
    public List<WidgetInfo> getWidgets() { return widgets; }
    /** Settings of the chart instance that shows these settings (its panels), by name. */
    public Map<String, Object> getInstanceSettings() { return instanceSettings; }

    /** The chart's studies, in the order they were added. */
    public List<StudyInstance> getStudies() { return studies; }
    // set by the settings dialog
    public void setBarInput(BarInput barInput) { this.barInput = barInput; }
    public void setShowRenkoWicks(boolean showRenkoWicks) { this.showRenkoWicks = showRenkoWicks; }
    public void setShowHybridReversal(boolean showHybridReversal) { this.showHybridReversal = showHybridReversal; }
    public void setScaleToPriceOnly(boolean scaleToPriceOnly) { this.scaleToPriceOnly = scaleToPriceOnly; }
    public void setAutoScroll(AutoScroll autoScroll) { this.autoScroll = autoScroll; }
    public void setShowSessions(boolean showSessions) { this.showSessions = showSessions; }
    public void setLineLabel(LineChartLabel lineLabel) { this.lineLabel = lineLabel; }
    public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }
    /**
     * The dialog offers only LIGHT and DARK here.
     */
    public void setChartTheme(ChartTheme chartTheme) { this.chartTheme = chartTheme; }
    public void setShowSymbolLabel(boolean showSymbolLabel) { this.showSymbolLabel = showSymbolLabel; }
    public void setWatermarkHidden(boolean watermarkHidden) { this.watermarkHidden = watermarkHidden; }
    public void setSymbolFont(FontValue symbolFont) { this.symbolFont = symbolFont; }
    public void setDescriptionFont(FontValue descriptionFont) { this.descriptionFont = descriptionFont; }
    public void setLabelColor(ColorInfo labelColor) { this.labelColor = labelColor; }
    /**
     * Stored unclamped; the dialog clamps the value to 0..1 before calling.
     */
    public void setLabelOpacity(double labelOpacity) { this.labelOpacity = labelOpacity; }
    public void setLabelLocation(Location labelLocation) { this.labelLocation = labelLocation; }
    /**
     * Stores the given list, not a copy; the dialog passes a newly built one.
     */
    public void setIndicators(List<IndicatorInfo> indicators) { this.indicators = indicators; }
    public BarScheme getBarScheme() { return barScheme; }
    public void setBarScheme(BarScheme barScheme) { this.barScheme = barScheme; }
    public List<SettingsDescriptor> getLabels() { return labels; }
    /**
     * Stores a raw List as the labels, with no check of its element type.
     */
    public void setChartLabels(List labels) { this.labels = labels; }
    /**
     * The setters below that write here put Boolean, ChartShade, Double or Integer values under
     * fixed keys.
     */
    public Map<String, Object> getOptions() { return options; }
    // the names of the older chart settings (ChartSettingsV6.toV7)
    public void setBarWidth(double spacing) { setSpacing(spacing); }
    /**
     * The older-name setters forward to the current ones, so they only store values and need
     * notifyUpdated like the rest.
     */
    public void setGrid(boolean b) { setShowGrid(b); }
    public void setAutoScalePriceOnly(boolean b) { setScaleToPriceOnly(b); }
    public void setLineChartLabel(LineChartLabel l) { setLineLabel(l); }
    /**
     * Trades under the older name are executions here.
     */
    public void setShowTrades(boolean b) { setShowExecutions(b); }
    /**
     * The WM setters map to the symbol label: its shown flag, colour, location, font and opacity.
     */
    public void setShowWM(boolean b) { setShowSymbolLabel(b); }
    public void setWmColor(ColorInfo c) { setLabelColor(c); }
    public void setWmLoc(Location l) { setLabelLocation(l); }
    /**
     * The single older font becomes the symbol font, and the description font is left as it is.
     */
    public void setWmFont(FontValue f) { setSymbolFont(f); }
    public void setWmOpacity(double o) { setLabelOpacity(o); }
    /**
     * Space above and below becomes the top and bottom margins.
     */
    public void setTopSpace(double m) { setTopMargin(m); }
    public void setBottomSpace(double m) { setBottomMargin(m); }
    public void setTimeZone(TimeZoneSetting tz) { setTimeZoneSetting(tz); }
    // the View menu's panels
    public void setDOMVisible(boolean b) { instanceSettings.put("showDOMPanel", b); }
    /**
     * Panel visibility goes into instanceSettings as a Boolean under a fixed key.
     */
    public void setOrderBookVisible(boolean b) { instanceSettings.put("showOrderBook", b); }
    public void setTradeVisible(boolean b) { instanceSettings.put("showTradePanel", b); }
    public void setBarSizeSelector(boolean b) { instanceSettings.put("showBS", b); }
    public void setBirdsEyeView(boolean b) { instanceSettings.put("bev", b); }
    /**
     * These go into options, the map of older settings kept by name.
     */
    public void setCalendarDays(boolean b) { options.put("calendarDays", b); }
    public void setGridDash(boolean b) { options.put("gridDash", b); }
    public void setShade(ChartShade shade) { options.put("shade", shade); }
    public void setResolveTrendLines(boolean b) { options.put("resolveTrendLines", b); }
    public void setPlLadder(boolean b) { options.put("plLadder", b); }
    public void setBarLineWidth(double w) { options.put("barLineWidth", w); }
    /**
     * Stored as an Integer under its own key, apart from the spacing that setSpacing holds.
     */
    public void setPriceBarSpacing(int spacing) { options.put("priceBarSpacing", spacing); }
}
