package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.Defaults;

import java.awt.Color;

/** The defaults that a chart gives the figures drawn on it. */
public class ChartDefaults {
	public static class DefaultSettings implements Defaults {
		public Color getTextColor() { return ChartTheme.LIGHT.CHART_LABEL_TEXT; }

		public Color getBackgroundColor() { return Color.WHITE; }
	}
}
