/*
 * Static commands for the chart's wave drawings: finding waves automatically from swing points,
 * snapping wave points to bars, stepping the hide-below degree, clearing ratios, changing degree,
 * splitting a wave into lower-degree waves and switching ratio flags. swings and addSwing reduce
 * the visible bars to alternating highs and lows, and autoAnalyze matches them six at a time with
 * FiveWavePattern.classify. split lays sub-waves between each pair of a wave's points using the
 * MOTIVE and CORRECTIVE fractions. Every wave added goes through add, which lowers the view
 * model's minimum degree so the wave shows, and each command ends with drawingsChanged or repaint
 * so the chart redraws.
 */
package wave;

import app.wave.FiveWavePattern;

import bars.Bar;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.common.Enums.WaveDegree;
import com.melsanex.platform.common.Enums.WaveRatio;
import com.melsanex.platform.common.Enums.WaveType;
import com.melsanex.platform.common.Enums.WaveVisibility;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.TimeAxis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.WaveGroup;
import model.WavePoint;
import render.ItemRenderer;

/** The wave actions of the chart. */
public class WaveCommands {
  /** Where the waves of the next lower degree end in a motive and in a corrective wave: {time, price} as parts of the wave. */
  private static final double[][] MOTIVE = {{0, 0}, {.15, .3}, {.25, .15}, {.6, .8}, {.75, .6}, {1, 1}};
  /**
   * Each row is {fraction of the x distance, fraction of the price move}; MOTIVE's six rows make
   * five sub-waves and CORRECTIVE's four make three. split takes the end times from the wave
   * itself but the end prices from these rows, so the first and last rows must stay {0, 0} and {1,
   * 1}. Example: a wave from 100 to 90 through CORRECTIVE gets points at 100, 94, 97 and 90.
   */
  private static final double[][] CORRECTIVE = {{0, 0}, {.4, .6}, {.6, .3}, {1, 1}};

  /**
   * The swing highs and lows of the bars: a bar whose high (low) is the highest (lowest) of the n
   * bars on each side. Highs and lows alternate; of two in a row the more extreme stays. Each is
   * {bar index, price, 1 for a high or -1 for a low}.
   */
  static List<double[]> swings(List<? extends Bar> bars, int n) {
    List<double[]> list = new ArrayList<>();
    // i stops n bars short of both ends so the window i-n..i+n stays in the list; with fewer than
    // 2n+1 bars the result is empty. Example: with n = 2 and 10 bars, i runs from 2 to 7.
    for (int i = n; i < bars.size() - n; i++) {
      boolean hi = true, lo = true;
      for (int j = i - n; j <= i + n; j++) {
        // Ties pass, so two equal highs in one window can both count; addSwing then keeps the
        // earlier one.
        hi &= bars.get(j).getHigh() <= bars.get(i).getHigh();
        lo &= bars.get(j).getLow() >= bars.get(i).getLow();
      }
      if (hi) addSwing(list, new double[]{i, bars.get(i).getHigh(), 1});
      // A bar can be both a high and a low, as when it spans its whole window; the high goes in
      // first, so the low follows it and the two still alternate.
      if (lo) addSwing(list, new double[]{i, bars.get(i).getLow(), -1});
    }
    return list;
  }

  private static void addSwing(List<double[]> list, double[] s) {
    // A swing of the same type as the last replaces it only when more extreme. Example: after a
    // high at 50, a high at 52 gives (52 - 50) * 1 = 2 > 0 and replaces it; after a low at 42, a
    // low at 40 gives (40 - 42) * -1 = 2 > 0 and replaces it.
    if (list.isEmpty() || list.getLast()[2] != s[2]) list.add(s);
    else if ((s[1] - list.getLast()[1]) * s[2] > 0) list.set(list.size() - 1, s);
  }

  /**
   * Places over the swings of the bars shown the latest six that make five waves, an impulse or a
   * diagonal; once for each swing size (2, 4, 8 and 16 bars), the larger swings a degree higher.
   */
  public static void autoAnalyze(ChartPanel chart) {
    if (chart == null || !chart.getTimeAxis().hasBars()) return;
    TimeAxis ta = chart.getTimeAxis();
    List<? extends Bar> bars = ta.getBars().subList(Math.max(0, ta.getFirstIndex()), ta.getLastIndex() + 1);
    Set<String> starts = new HashSet<>();
    List<Wave> found = new ArrayList<>();
    // Each halving of the swing size steps one degree down: 16 bars gets PRIMARY, 8 the degree
    // below, and so on down to 2.
    for (int n = 16, d = WaveDegree.PRIMARY.ordinal(); n >= 2; n /= 2, d--) {
      List<double[]> s = swings(bars, n);
      // Windows are tried from the latest six swings backwards; the break below means at most one
      // wave per swing size, even when that wave is then dropped as a duplicate.
      for (int i = s.size() - 6; i >= 0; i--) {
        Enums.Wave kind = FiveWavePattern.classify(s.get(i)[1], s.get(i + 1)[1], s.get(i + 2)[1], s.get(i + 3)[1], s.get(i + 4)[1], s.get(i + 5)[1]);
        if (kind == null) continue;
        WavePoint[] p = new WavePoint[6];
        for (int j = 0; j < 6; j++) p[j] = new WavePoint(bars.get((int) s.get(i + j)[0]).getStartTime(), s.get(i + j)[1]);
        // Larger swings run first, so when two sizes find a wave with the same first and last
        // times, the higher degree keeps it.
        if (starts.add(p[0].getTime() + "-" + p[5].getTime())) found.add(Wave.create(new WaveGroup(chart.getPriceGraph(), WaveDegree.values()[d]), kind, p));
        break;
      }
    }
    // The waves found replace the selection.
    chart.clearSelection();
    for (Wave w : found) {
      add(chart, w);
      chart.select(w);
    }
    if (!found.isEmpty()) chart.drawingsChanged();
  }

  private static void add(ChartPanel chart, Wave w) {
    chart.addDrawing(w);
    chart.getViewModel().adjustMinWaveDegree(w.getDegree());
  }

  /**
   * Keeps the waves of a mixed list in order, dropping every other item.
   */
  static List<Wave> waves(List<?> items) {
    List<Wave> list = new ArrayList<>();
    for (Object o : items)
      if (o instanceof Wave w) list.add(w);
    return list;
  }

  /** Moves each point of the selected waves to the start of its bar, at the high where it is a peak, else at the low. */
  public static void snapWavePoints(ChartPanel chart) {
    if (chart == null) return;
    TimeAxis ta = chart.getTimeAxis();
    for (Wave w : waves(chart.getSelectedItems())) {
      List<double[]> pts = w.getPoints();
      // A wave of one point has no neighbour to compare against and is left alone.
      for (int i = 0; i < pts.size() && pts.size() > 1; i++) {
        // q is the previous point, or the next point for the first one; for i > 0 that previous
        // point has already been snapped, so each point is judged against its neighbour's new
        // price.
        double[] p = pts.get(i), q = pts.get(i == 0 ? 1 : i - 1);
        // The bar is looked up at the middle of its span, using the last bar's size, then at the
        // point's own time; a point with no bar at either is skipped.
        Bar b = ta.findBar((long) p[0] + ta.getLastBar().getBarSize().getSizeMillis() / 2);
        if (b == null) b = ta.findBar((long) p[0]);
        if (b == null) continue;
        // A tie with the neighbour counts as a low.
        p[1] = p[1] > q[1] ? b.getHigh() : b.getLow();
        p[0] = b.getStartTime();
      }
    }
    chart.drawingsChanged();
  }

  public static void increaseHideBelow(ChartPanel chart) {
    stepHideBelow(chart, true);
  }

  public static void decreaseHideBelow(ChartPanel chart) {
    stepHideBelow(chart, false);
  }

  /**
   * Hides waves below a degree: up hides the lowest degree of the chart's waves that shows, down
   * shows the highest one hidden. Without such a wave the minimum moves one degree.
   */
  private static void stepHideBelow(ChartPanel chart, boolean up) {
    if (chart == null) return;
    ChartViewModel vm = chart.getViewModel();
    WaveDegree[] all = WaveDegree.values();
    // When the chart isn't hiding below a degree, the count starts from the lowest degree.
    WaveDegree min = vm.getWaveVisibility() == WaveVisibility.HIDE_BELOW ? vm.getMinWaveDegree() : all[0], next = null;
    for (Wave w : waves(chart.getDrawings())) {
      WaveDegree d = w.getDegree();
      // Going up, next is the lowest wave degree at or above min; going down, it is the highest
      // wave degree below min.
      if (up ? !d.isLower(min) && (next == null || d.isLower(next)) : d.isLower(min) && (next == null || d.isHigher(next))) next = d;
    }
    // Example with waves at degrees 2 and 4 and min 0: up finds 2 and sets min 3, hiding the
    // degree-2 waves; up again finds 4 and sets 5; down from 5 finds 4 and sets 4, showing those
    // waves again.
    int i = next == null ? min.ordinal() + (up ? 1 : -1) : next.ordinal() + (up ? 1 : 0);
    // The mode is switched to HIDE_BELOW in both directions, even when the minimum reaches the
    // lowest degree.
    vm.setWaveVisibility(WaveVisibility.HIDE_BELOW);
    vm.setMinWaveDegree(all[Math.max(0, Math.min(all.length - 1, i))]);
    chart.repaint();
  }

  /** Clears the price and time ratios of the selected waves, of all the chart's waves when none is selected. */
  public static void clearAllRatios(ChartPanel chart) {
    if (chart == null) return;
    List<Wave> list = waves(chart.getSelectedItems());
    // When the selection holds no waves, every wave on the chart is cleared.
    for (Wave w : list.isEmpty() ? waves(chart.getDrawings()) : list) {
      w.getSettings().set("priceRatios", "");
      w.getSettings().set("timeRatios", "");
      // The cycle index is reset for every WaveType, not only for the wave's own kind.
      for (WaveType t : WaveType.values()) w.setCycleIndex(t, -1);
    }
    chart.drawingsChanged();
  }

  public static boolean canIncreaseDegree(ItemRenderer item) {
    // This check guards changeDegree's ordinal step, so WaveDegree.values() is never indexed past
    // its end.
    return item instanceof Wave w && w.getDegree().ordinal() < WaveDegree.values().length - 1;
  }

  public static boolean canDecreaseDegree(ItemRenderer item) {
    return item instanceof Wave w && w.getDegree().ordinal() > 0;
  }

  public static void increaseDegree(List<ItemRenderer> items) {
    changeDegree(items, 1);
  }

  public static void decreaseDegree(List<ItemRenderer> items) {
    changeDegree(items, -1);
  }

  /** A wave moved below the chart's hide-below degree lowers it, so the wave stays shown. */
  private static void changeDegree(List<ItemRenderer> items, int step) {
    for (Wave w : waves(items))
      if (step > 0 ? canIncreaseDegree(w) : canDecreaseDegree(w)) {
        w.setDegree(WaveDegree.values()[w.getDegree().ordinal() + step]);
        w.getChart().getViewModel().adjustMinWaveDegree(w.getDegree());
        w.getChart().drawingsChanged();
      }
  }

  public static void decomposeOneLevel(List<ItemRenderer> items) {
    decompose(items, 1);
  }

  public static void decomposeTwoLevels(List<ItemRenderer> items) {
    decompose(items, 2);
  }

  private static void decompose(List<ItemRenderer> items, int levels) {
    for (Wave w : waves(items)) {
      List<Wave> subs = split(w);
      // With two levels, every first-level sub-wave is split again; a copy is walked because subs
      // grows. Example: an impulse gives three impulses and two ABC waves, and those then give 3 *
      // 5 + 2 * 3 = 21 more, so 26 are added and the original stays.
      if (levels > 1)
        for (Wave s : new ArrayList<>(subs)) subs.addAll(split(s));
      for (Wave s : subs) add(w.getChart(), s);
      w.getChart().drawingsChanged();
    }
  }

  /**
   * The waves of the next lower degree that make up each wave of w: a motive wave (1, 3 and 5 of an
   * impulse or a leading diagonal, A and C of a zigzag) splits into an impulse, the others into an
   * ABC correction. None for the lowest degree.
   */
  static List<Wave> split(Wave w) {
    List<Wave> list = new ArrayList<>();
    // At the lowest degree there is no lower one to split into.
    if (w.getDegree().ordinal() == 0) return list;
    WaveGroup g = new WaveGroup(w.getChart().getPriceGraph(), WaveDegree.values()[w.getDegree().ordinal() - 1]);
    Enums.Wave k = w.getKind();
    TimeAxis ta = w.getChart().getTimeAxis();
    List<double[]> pts = w.getPoints();
    for (int i = 1; i < pts.size(); i++) {
      // Odd i is wave 1, 3 or 5 (or A and C); for any other kind, every sub-wave is corrective.
      boolean motive = i % 2 == 1 && (k == Enums.Wave.IMPULSE || k == Enums.Wave.LEADING_DIAGONAL || k == Enums.Wave.ABC_CORRECTION);
      double[][] f = motive ? MOTIVE : CORRECTIVE;
      double[] a = pts.get(i - 1), b = pts.get(i);
      // The fractions apply to screen x, not to time. Example: a wave from x 100 to x 200 through
      // MOTIVE puts its inner points near x 115, 125, 160 and 175, each rounded by the 0.5 added
      // before timeFor.
      double xa = ta.xFor((long) a[0]), xb = ta.xFor((long) b[0]);
      WavePoint[] p = new WavePoint[f.length];
      // the inner points at the bars that part of the way, so none falls in a gap between sessions
      for (int j = 0; j < f.length; j++)
        p[j] = new WavePoint(j == 0 ? (long) a[0] : j == f.length - 1 ? (long) b[0] : ta.timeFor(xa + f[j][0] * (xb - xa) + 0.5), a[1] + f[j][1] * (b[1] - a[1]));
      // All the sub-waves of one call share the single group g.
      list.add(Wave.create(g, motive ? Enums.Wave.IMPULSE : Enums.Wave.ABC_CORRECTION, p));
    }
    return list;
  }

  public static void toggleWaveRatio(Wave wave, WaveRatio ratio) {
    // A ratio with no value for this wave is not toggled, and no redraw follows.
    if (wave.getRatios().getPriceRatio(ratio) == null) return;
    wave.setOn("priceRatios", ratio, !wave.isOn("priceRatios", ratio));
    wave.getChart().drawingsChanged();
  }

  public static void clearWaveRatios(Wave wave, WaveRatio[] ratios) {
    // The chart is redrawn even when no flag was on.
    for (WaveRatio r : ratios) wave.setOn("priceRatios", r, false);
    wave.getChart().drawingsChanged();
  }

  public static void toggleTimeRatio(Wave wave, TimeRatio ratio) {
    // A time ratio with no value for this wave is not toggled, and no redraw follows.
    if (wave.getRatios().getTimeRatio(ratio) == null) return;
    wave.setOn("timeRatios", ratio, !wave.isOn("timeRatios", ratio));
    wave.getChart().drawingsChanged();
  }

  public static void clearTimeRatios(Wave wave, TimeRatio[] ratios) {
    for (TimeRatio r : ratios) wave.setOn("timeRatios", r, false);
    wave.getChart().drawingsChanged();
  }
}
