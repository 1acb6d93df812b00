package com.melsanex.platform.ui.draw.graph;

import com.melsanex.platform.sdk.common.Defaults;

/** The defaults that a chart gives the figures drawn on it. */
public class ChartDefaults {
	public static class DefaultSettings implements Defaults {
	}
}
