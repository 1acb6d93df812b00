package wave;

import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.common.Enums.WaveRatio;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import java.util.List;

import render.ItemRenderer;

/** The wave actions of the chart; there are no wave drawings yet, so they change nothing. */
public class WaveCommands {
  public static void autoAnalyze(ChartPanel chart) {
  }

  public static void snapWavePoints(ChartPanel chart) {
  }

  public static void increaseHideBelow(ChartPanel chart) {
  }

  public static void decreaseHideBelow(ChartPanel chart) {
  }

  public static void clearAllRatios(ChartPanel chart) {
  }

  public static boolean canIncreaseDegree(ItemRenderer item) {
    return false;
  }

  public static boolean canDecreaseDegree(ItemRenderer item) {
    return false;
  }

  public static void increaseDegree(List<ItemRenderer> items) {
  }

  public static void decreaseDegree(List<ItemRenderer> items) {
  }

  public static void decomposeOneLevel(List<ItemRenderer> items) {
  }

  public static void decomposeTwoLevels(List<ItemRenderer> items) {
  }

  public static void toggleWaveRatio(Wave wave, WaveRatio ratio) {
  }

  public static void clearWaveRatios(Wave wave, WaveRatio[] ratios) {
  }

  public static void toggleTimeRatio(Wave wave, TimeRatio ratio) {
  }

  public static void clearTimeRatios(Wave wave, TimeRatio[] ratios) {
  }
}
