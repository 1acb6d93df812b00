package com.melsanex.platform.ui.draw.settings;

import com.melsanex.platform.common.Enums.AxisStyle;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.PanelType;
import com.melsanex.platform.common.Enums.TitleFormat;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Font;

import org.json.JSONObject;

/** How charts show their title, crosshair and watermark text; the user's preferences. */
public class ViewOptions {
    private final JSONObject data;

    public ViewOptions(JSONObject data) {
        this.data = data;
    }

    public void set(String key, Object value) { data.put(key, value); }

    public boolean isShowCrosshairLabel() { return data.optBoolean("showCrosshairLabel", true); }
    public boolean isLinkCrosshairs() { return data.optBoolean("linkCrosshairs", true); }
    public boolean isSnapToBar() { return data.optBoolean("snapToBar", true); }
    /** The panel that new drawings go to. */
    public PanelType getDefaultPanel() { return data.optEnum(PanelType.class, "defaultPanel", PanelType.ANALYSIS); }
    public AxisStyle getAxisStyle() { return data.optEnum(AxisStyle.class, "axisStyle", AxisStyle.STANDARD); }

    // The chart title
    public boolean isShowInstrument() { return data.optBoolean("showInstrument", true); }
    public TitleFormat getTitleFormat() { return data.optEnum(TitleFormat.class, "titleFormat", TitleFormat.SYMBOL); }
    public boolean isShowExchange() { return data.optBoolean("showExchange", false); }
    public boolean isShowContinuous() { return data.optBoolean("showContinuous", true); }
    public boolean isShowAnalysis() { return data.optBoolean("showAnalysis", true); }
    public boolean isHidePrimaryAnalysis() { return data.optBoolean("hidePrimaryAnalysis", true); }
    public boolean isShowBarSize() { return data.optBoolean("showBarSize", true); }

    // The watermark text: a pattern in which [YYYY], [MM], [MMM] and [DD] stand for today's date
    public boolean isShowWatermarkText() { return data.optBoolean("showWatermarkText", false); }
    public String getWatermarkText() { return data.optString("watermarkText", ""); }
    public FontInfo getWatermarkFont() {
        return new FontInfo(new Font(Font.SANS_SERIF, Font.PLAIN, data.optInt("watermarkFontSize", 12)), null);
    }
    public Location getWatermarkTextLocation() { return data.optEnum(Location.class, "watermarkTextLocation", Location.BOTTOM_LEFT); }
    public double getWatermarkTop() { return data.optDouble("watermarkTop", 5); }
    public double getWatermarkBottom() { return data.optDouble("watermarkBottom", 5); }
    public double getWatermarkLeft() { return data.optDouble("watermarkLeft", 5); }
    public double getWatermarkRight() { return data.optDouble("watermarkRight", 5); }
}
