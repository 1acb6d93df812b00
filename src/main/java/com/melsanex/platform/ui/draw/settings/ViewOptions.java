/*
 * Reads and writes chart display preferences in one JSONObject. The object is held as given, not
 * copied, so every holder of it sees each change. Each getter reads one key and falls back to a
 * fixed default when the key is missing, so an empty object yields all the defaults written here.
 * The setters all go through set. Those for showExchange, showBarSize, showAnalysis and
 * hidePrimaryAnalysis write the same keys the getters read, so those values round-trip; the other
 * setters store keys that nothing in this class reads.
 */
package com.melsanex.platform.ui.draw.settings;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.AxisStyle;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.PanelType;
import com.melsanex.platform.common.Enums.TitleFormat;
import com.melsanex.platform.sdk.common.FontInfo;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.FontValue;

import java.awt.Font;
import java.awt.geom.Point2D;

import org.json.JSONObject;

/** How charts show their title, crosshair and watermark text; the user's preferences. */
public class ViewOptions {
    private final JSONObject data;

    public ViewOptions(JSONObject data) {
        this.data = data;
    }

    /**
     * JSONObject.put with a null value removes the key, so set(key, null) makes the matching
     * getter return its default again.
     */
    public void set(String key, Object value) { data.put(key, value); }

    /**
     * The crosshair label, linked crosshairs and snap-to-bar flags are all on when nothing is
     * stored.
     */
    public boolean isShowCrosshairLabel() { return data.optBoolean("showCrosshairLabel", true); }
    public boolean isLinkCrosshairs() { return data.optBoolean("linkCrosshairs", true); }
    public boolean isSnapToBar() { return data.optBoolean("snapToBar", true); }
    /** The panel that new drawings go to. */
    public PanelType getDefaultPanel() { return data.optEnum(PanelType.class, "defaultPanel", PanelType.ANALYSIS); }
    /**
     * optEnum with a default returns that default when the key is missing: with no axisStyle key
     * the result is AxisStyle.STANDARD.
     */
    public AxisStyle getAxisStyle() { return data.optEnum(AxisStyle.class, "axisStyle", AxisStyle.STANDARD); }

    // The chart title
    public boolean isShowInstrument() { return data.optBoolean("showInstrument", true); }
    /**
     * With nothing stored, the title format is TitleFormat.SYMBOL and the exchange is left out,
     * while every other title part is shown.
     */
    public TitleFormat getTitleFormat() { return data.optEnum(TitleFormat.class, "titleFormat", TitleFormat.SYMBOL); }
    public boolean isShowExchange() { return data.optBoolean("showExchange", false); }
    public boolean isShowContinuous() { return data.optBoolean("showContinuous", true); }
    public boolean isShowAnalysis() { return data.optBoolean("showAnalysis", true); }
    /**
     * setHidePrimaryName writes this same key, so its value is what this getter returns.
     */
    public boolean isHidePrimaryAnalysis() { return data.optBoolean("hidePrimaryAnalysis", true); }
    public boolean isShowBarSize() { return data.optBoolean("showBarSize", true); }

    // The watermark text: a pattern in which [YYYY], [MM], [MMM] and [DD] stand for today's date
    public boolean isShowWatermarkText() { return data.optBoolean("showWatermarkText", false); }
    /**
     * The pattern defaults to empty, and the watermark stays hidden unless showWatermarkText is
     * stored as true.
     */
    public String getWatermarkText() { return data.optString("watermarkText", ""); }
    public FontInfo getWatermarkFont() {
        // Only the size comes from the data, defaulting to 12; the family is always sans-serif and
        // the style always plain, and each call builds a new FontInfo.
        return new FontInfo(new Font(Font.SANS_SERIF, Font.PLAIN, data.optInt("watermarkFontSize", 12)), null);
    }
    public Location getWatermarkTextLocation() { return data.optEnum(Location.class, "watermarkTextLocation", Location.BOTTOM_LEFT); }
    /**
     * The four margins each default to 5 and are returned as stored, with no check on sign or
     * range.
     */
    public double getWatermarkTop() { return data.optDouble("watermarkTop", 5); }
    public double getWatermarkBottom() { return data.optDouble("watermarkBottom", 5); }
    public double getWatermarkLeft() { return data.optDouble("watermarkLeft", 5); }
    public double getWatermarkRight() { return data.optDouble("watermarkRight", 5); }

    // the older chart settings' preferences (ChartSettingsV6.toVO); the keys that are read above keep their names
    public void setDefaultTool(Enums.Tool v) { set("defaultTool", v); }
    public void setRevertTool(boolean v) { set("revertTool", v); }
    public void setChartSymbol(Enums.ChartSymbol v) { set("chartSymbol", v); }
    public void setOverlayVolume(boolean v) { set("overlayVolume", v); }
    public void setUntitled(boolean v) { set("untitled", v); }
    /**
     * Stored under hidePrimaryAnalysis, so isHidePrimaryAnalysis reads it back.
     */
    public void setHidePrimaryName(boolean v) { set("hidePrimaryAnalysis", v); }
    public void setCrEnabled(boolean v) { set("crEnabled", v); }
    public void setCrFont(FontValue v) { set("crFont", v); }
    public void setCrText(String v) { set("crText", v); }
    public void setCrLoc(Location v) { set("crLoc", v); }
    public void setMinBars(int v) { set("minBars", v); }
    public void setMaxLinearBars(int v) { set("maxLinearBars", v); }
    public void setMaxNonLinearBars(int v) { set("maxNonLinearBars", v); }
    /**
     * Stored under the key isShowExchange reads.
     */
    public void setShowExchange(boolean v) { set("showExchange", v); }
    public void setShowSymbol(boolean v) { set("showSymbol", v); }
    public void setShowBarSize(boolean v) { set("showBarSize", v); }
    /**
     * Stored under showAnalysis, so isShowAnalysis reads it back; setShowBarSize below likewise
     * feeds isShowBarSize.
     */
    public void setShowAnalysisName(boolean v) { set("showAnalysis", v); }
    public void setCrossHair(boolean v) { set("crossHair", v); }
    public void setLockStudies(boolean v) { set("lockStudies", v); }
    public void setStudyPrefHeight(double v) { set("studyPrefHeight", v); }
    public void setStudyMinHeight(double v) { set("studyMinHeight", v); }
    public void setInfoOnSelect(boolean v) { set("infoOnSelect", v); }
    public void setConfirmExit(boolean v) { set("confirmExit", v); }
    public void setDisplayBars(double v) { set("displayBars", v); }
    public void setSnapOpenClose(boolean v) { set("snapOpenClose", v); }
    public void setGlobalCrossHair(boolean v) { set("globalCrossHair", v); }
    public void setDoubleCrossHair(boolean v) { set("doubleCrossHair", v); }
    public void setSolidCrossHair(boolean v) { set("solidCrossHair", v); }
    public void setLockScroll(boolean v) { set("lockScroll", v); }
    public void setStudyBarUpdates(boolean v) { set("studyBarUpdates", v); }
    public void setStudyUseAccountPosition(boolean v) { set("studyUseAccountPosition", v); }
    public void setStudyLegendValues(boolean v) { set("studyLegendValues", v); }
    public void setAutoMoveBar(boolean v) { set("autoMoveBar", v); }
    public void setBirdsEyeLines(boolean v) { set("birdsEyeLines", v); }
    public void setHoverPopup(DoubleValue v) { set("hoverPopup", v); }
    public void setDrawCandleOutline(boolean v) { set("drawCandleOutline", v); }
    public void setCtrlClick(Enums.ClickShortcut v) { set("ctrlClick", v); }
    public void setCtrlAltClick(Enums.ClickShortcut v) { set("ctrlAltClick", v); }
    public void setShiftClick(Enums.ClickShortcut v) { set("shiftClick", v); }
    public void setAutoLoadStudies(boolean v) { set("autoLoadStudies", v); }
    public void setRollAllWindows(boolean v) { set("rollAllWindows", v); }
    public void setRollWatchlists(boolean v) { set("rollWatchlists", v); }
    public void setRollInstrSettings(boolean v) { set("rollInstrSettings", v); }
    public void setRollAdjustMethod(Enums.RollAdjustMethod v) { set("rollAdjustMethod", v); }
    public void setRollAdjustAmount(double v) { set("rollAdjustAmount", v); }
    public void setImageFormat(String v) { set("imageFormat", v); }
    public void setUseLastImageName(boolean v) { set("useLastImageName", v); }
    public void setWindowSize(Point2D v) { set("windowSize", v); }
    public void setTimeMethod(Enums.TimeMethod v) { set("timeMethod", v); }
    public void setLinkMinRestore(boolean v) { set("linkMinRestore", v); }
    public void setPriceAxisSpacing(int v) { set("priceAxisSpacing", v); }
    /**
     * One call writes both the day count and the flag that enables it, which keeps the two in
     * step.
     */
    public void setMaxTickDays(int days, boolean enabled) { set("maxTickDays", days); set("maxTickDaysEnabled", enabled); }
}
