/*
 * Draws an Elliott wave as a ComponentRenderer whose points are [time, price] pairs: point 0 is
 * the start and point i + 1 is the end of the wave at label index i. The settings hold the degree,
 * showLines, the band switches and the turned-on ratio names as space-separated lists. span maps
 * wave names to point pairs, and the ratio line classes use those pairs to get their price or
 * time. drawExtra adds the labels, the retracement bands and the ratio lines on top of the shape.
 */
package wave;

import app.wave.EndingDiagonalWave;
import app.wave.FiveWavePattern;
import app.wave.LeadingDiagonalWave;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.common.Enums.WaveDegree;
import com.melsanex.platform.common.Enums.WaveRatio;
import com.melsanex.platform.common.Enums.WaveType;
import com.melsanex.platform.common.Enums.WaveVisibility;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.WaveGroup;
import model.WavePoint;

/**
 * An Elliott wave drawing: the start and the end of each of its waves joined by legs, each end
 * labelled in the notation of the wave's degree, with the price-ratio and time-ratio lines turned on.
 */
public class Wave extends ComponentRenderer {
  public static final WaveDegree DEFAULT_DEGREE = WaveDegree.MINOR;
  /**
   * Indexed by digit minus '1', so only the digits 1 to 5 can become Roman numerals.
   */
  private static final String[] ROMAN = {"i", "ii", "iii", "iv", "v"};
  protected final Enums.Wave kind;
  /**
   * Held only in this object, not in settings; a missing type reads as -1.
   */
  private final Map<WaveType, Integer> cycles = new EnumMap<>(WaveType.class);

  public Wave(WaveGroup parent, Enums.Wave kind, WavePoint... pts) {
    // The context comes from the component registered under the kind's lower-case name, and that
    // entry must be a ComponentDescriptorBase or the cast fails.
    super(((ComponentDescriptorBase) ComponentRegistry.getComponent(kind.name().toLowerCase())).createContext(null), parent.getContext());
    this.kind = kind;
    settings.set("degree", parent.getDegree().name());
    settings.set("showLines", true);
    // Null points are skipped, so the padding that create adds puts nothing on the wave.
    for (WavePoint p : pts)
      if (p != null) addPoint(p.getTime(), p.getPrice());
  }

  /** The wave of the kind over the points (none for the wave tool and the stored drawings). */
  public static Wave create(WaveGroup g, Enums.Wave kind, WavePoint... p) {
    // Pads with nulls to at least six points so the pattern constructors can read n[0] to n[5];
    // with two points, n[2] to n[5] are null.
    WavePoint[] n = java.util.Arrays.copyOf(p, Math.max(p.length, 6));
    return switch (kind) {
      case IMPULSE -> new FiveWavePattern(g, kind, n[0], n[1], n[2], n[3], n[4], n[5]);
      case LEADING_DIAGONAL -> new LeadingDiagonalWave(g, n[0], n[1], n[2], n[3], n[4], n[5]);
      case ENDING_DIAGONAL -> new EndingDiagonalWave(g, n[0], n[1], n[2], n[3], n[4], n[5]);
      default -> new Wave(g, kind, p);
    };
  }

  public Enums.Wave getKind() { return kind; }

  /** The stencil id of the kind; a falling wave is the _bear one. */
  @Override
  public String getId() {
    // Example: an impulse from 120 down to 100 gets the id impulse_bear; a drawing with fewer than
    // two points is never bear.
    boolean bear = points.size() > 1 && points.getLast()[1] < points.getFirst()[1];
    return kind.name().toLowerCase() + (bear ? "_bear" : "");
  }

  @Override
  public ComponentDescriptorBase getData() { return (ComponentDescriptorBase) ComponentRegistry.getComponent(getId()); }

  public WaveDegree getDegree() {
    try {
      // The cast picks valueOf(Object), so an unset value becomes "null", which valueOf rejects,
      // and the default is used.
      return WaveDegree.valueOf(String.valueOf((Object) settings.get("degree")));
    } catch (IllegalArgumentException e) {
      return DEFAULT_DEGREE;
    }
  }

  public void setDegree(WaveDegree degree) { settings.set("degree", degree.name()); }

  /** Whether the chart's wave visibility shows the wave; when automatic, a wave too narrow to read is hidden. */
  public boolean isShown() {
    if (!super.isShown()) return false;
    ChartViewModel vm = getChart().getViewModel();
    if (vm.getWaveVisibility() != WaveVisibility.AUTO_HIDE) return vm.isWaveDegreeVisible(getDegree());
    // In auto mode the drawing needs at least 4 px per leg: six points make five legs and need 20
    // px.
    return points.size() < 2 || getBounds().getWidth() >= 4 * (points.size() - 1);
  }

  @Override
  protected java.awt.Shape createShape(List<Point2D> pts) {
    // With showLines off, the shape shrinks to an empty rectangle at the first point, so the legs
    // are not drawn.
    return settings.getBoolean("showLines") || pts.size() < 2 ? super.createShape(pts) : new Rectangle2D.Double(pts.get(0).getX(), pts.get(0).getY(), 0, 0);
  }

  /** The label of a wave in the notation of the degree: 1, (1), [1] by turns upwards from Minor, i, (i), [i] below. */
  String label(String name) {
    // Example: at Minor, o is 0 and wave 3 shows as 3; one degree up, (3); three up, 3 again; one
    // degree below, floorMod gives 2 and the label is [iii].
    int o = getDegree().ordinal() - WaveDegree.MINOR.ordinal();
    name = name.replace("X2", "X");
    // Below Minor a digit label must be 1 to 5; letters are lower-cased.
    if (o < 0) name = Character.isDigit(name.charAt(0)) ? ROMAN[name.charAt(0) - '1'] : name.toLowerCase();
    return String.format(new String[]{"%s", "(%s)", "[%s]"}[Math.floorMod(o, 3)], name);
  }

  @Override
  protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
    String[] labels = kind.getLabels();
    for (int i = 1; i < pts.size(); i++) {
      // A point at or above the previous one gets its label 6 px above it; a lower point gets it
      // 14 px below.
      boolean top = points.get(i)[1] >= points.get(i - 1)[1];
      g.drawString(label(labels[i - 1]), (float) pts.get(i).getX() - 4, (float) pts.get(i).getY() + (top ? -6 : 14));
    }
    // After wave 1 the band covers 38.2% to 61.8% of it retraced; after wave 3 it covers 23.6% to
    // 38.2%.
    drawRange(g, "show2ndWaveRange", 1, 0.382, 0.618);
    drawRange(g, "show4thWaveRange", 3, 0.236, 0.382);
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{4, 3}, 0));
    for (WaveRatio r : WaveRatio.values()) {
      PriceRatioLine l = getPriceRatio(r);
      if (l == null || !l.isActive()) continue;
      String[] n = legs(r);
      double[][] t = span(n[0]);
      // The price line runs from the target's start x to 30 px past its end.
      double y = context.yFor(l.getPrice()), x = screen(t[0]).getX();
      g.draw(new Line2D.Double(x, y, screen(t[1]).getX() + 30, y));
      g.drawString(String.format("%s/%s %.3f  %s", n[0], n[1], r.ratio, context.getPriceScale().format(l.getPrice())), (float) x, (float) y - 3);
    }
    Rectangle2D b = getBounds();
    for (TimeRatio r : TimeRatio.values()) {
      TimeRatioLine l = getTimeRatio(r);
      if (l == null || !l.isActive()) continue;
      String[] n = legs(r);
      // The time goes through screen with a dummy price of 0, and only x is used.
      double x = screen(new double[]{l.getTime(), 0}).getX();
      // The time line reaches 20 px beyond the drawing's bounds above and below.
      g.draw(new Line2D.Double(x, b.getMinY() - 20, x, b.getMaxY() + 20));
      g.drawString(String.format("%s/%s %.3f", n[0], n[1], r.ratio), (float) x + 3, (float) b.getMinY() - 12);
    }
  }

  /** The band where the wave after the leg usually ends: from lo to hi of the leg retraced. */
  private void drawRange(FXGraphics2D g, String attr, int leg, double lo, double hi) {
    // Needs the point after the next one too, so leg 1 needs four points.
    if (!settings.getBoolean(attr) || points.size() < leg + 3) return;
    double[] a = points.get(leg - 1), b = points.get(leg);
    // Example: wave 1 from 100 to 120 with lo 0.382 gives 112.36, and with hi 0.618 gives 107.64.
    double y1 = context.yFor(b[1] - (b[1] - a[1]) * lo), y2 = context.yFor(b[1] - (b[1] - a[1]) * hi);
    double x1 = screen(b).getX(), x2 = screen(points.get(leg + 1)).getX();
    Color c = g.getColor();
    // Fills with the current colour at alpha 40 and restores the colour after.
    g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 40));
    g.fill(new Rectangle2D.Double(x1, Math.min(y1, y2), x2 - x1, Math.abs(y2 - y1)));
    g.setColor(c);
  }

  /** The target and base waves that a ratio names: RATIO_5_VS_3_1 is wave 5 against waves 1 to 3. */
  static String[] legs(Enum<?> r) {
    // Example: RATIO_5_VS_3_1 loses its prefix and splits into 5 and 3_1; number words become
    // digits, and ALL becomes 1_4.
    String n = r.name().replaceFirst("^(RATIO|TIME)_", "").replaceFirst("_(ZIG_ZAG|FLAT|TRIANGLE)$", "");
    return n.replace("TWO", "2").replace("THREE", "3").replace("FOUR", "4").replace("FIVE", "5").replace("ALL", "1_4").split("_VS_");
  }

  /** The start and end of the waves named (one, or a run such as 1_3), or null when the wave has not placed them. */
  double[][] span(String names) {
    List<String> labels = List.of(kind.getLabels());
    // a becomes the lowest index among the names and b the highest; an unknown name gives null.
    int a = labels.size(), b = -1;
    for (String l : names.split("_")) {
      int i = labels.indexOf(l);
      if (i < 0) return null;
      a = Math.min(a, i);
      b = Math.max(b, i);
    }
    // For 3_1 on labels 1 to 5, a is 0 and b is 2, so the span is points 0 and 3, which needs at
    // least four points.
    return b + 1 < points.size() ? new double[][]{points.get(a), points.get(b + 1)} : null;
  }

  /** A zigzag's or flat's ratio belongs to an ABC correction, a triangle's to the triangles; the waves it names must be placed. */
  private boolean fits(Enum<?> r) {
    String n = r.name();
    if ((n.endsWith("ZIG_ZAG") || n.endsWith("FLAT")) && kind != Enums.Wave.ABC_CORRECTION) return false;
    if (n.endsWith("TRIANGLE") && kind != Enums.Wave.TRIANGLE && kind != Enums.Wave.TRIANGLE9) return false;
    String[] l = legs(r);
    return span(l[0]) != null && span(l[1]) != null;
  }

  boolean isOn(String key, Enum<?> r) {
    return List.of(String.valueOf((Object) settings.get(key)).split(" ")).contains(r.name());
  }

  void setOn(String key, Enum<?> r, boolean on) {
    Set<String> s = new LinkedHashSet<>(List.of(String.valueOf((Object) settings.get(key)).split(" ")));
    // Drops the "null" that an unset key gives; trim removes the leading space that an empty
    // stored value leaves behind.
    s.remove("null");
    if (on) s.add(r.name());
    else s.remove(r.name());
    settings.set(key, String.join(" ", s).trim());
  }

  /** The wave's line of the ratio; null where the ratio has no line. */
  public PriceRatioLine getPriceRatio(WaveRatio ratio) {
    // Builds a new line object on every call; a ratio that fails fits gets none.
    return fits(ratio) ? new PriceRatioLine(this, ratio) : null;
  }

  public TimeRatioLine getTimeRatio(TimeRatio ratio) {
    return fits(ratio) ? new TimeRatioLine(this, ratio) : null;
  }

  /** The wave itself, which holds its ratio lines. */
  public Wave getRatios() { return this; }

  /** The position in the ratio cycle of the type, -1 for none. */
  public int getCycleIndex(WaveType type) { return cycles.getOrDefault(type, -1); }

  public void setCycleIndex(WaveType type, int index) { cycles.put(type, index); }
}
