package com.melsanex.platform.ui.draw.settings;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

/** The chart settings dialog; its tabs are not built yet, so it opens nothing. */
public class SettingsDialog {
    public static void show(ChartPanel chart) {
        showTab(chart, null);
    }

    public static void showTab(ChartPanel chart, String tabKey) {
    }
}
