/*
 * Supplies the fixed colors and font that figures drawn on a chart use when nothing else is set,
 * with the text color taken from the light chart theme.
 */
package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.Defaults;

import java.awt.Color;
import java.awt.Font;

/** The defaults that a chart gives the figures drawn on it. */
public class ChartDefaults {
	public static class DefaultSettings implements Defaults {
		public Color getTextColor() { return ChartTheme.LIGHT.CHART_LABEL_TEXT; }

		public Color getBackgroundColor() { return Color.WHITE; }

		@Override
		public Color getLineColor() { return new Color(0x1f5fbf); }

		@Override
		public Font getFont() { return new Font(Font.SANS_SERIF, Font.PLAIN, 12); }
	}
}
