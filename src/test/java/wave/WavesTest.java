/*
 * Drives the Elliott-wave features on a chart window that is opened once for the whole class.
 * Actions are fired from menu items, or by calling their handlers directly where the menu item is
 * disabled, and waves are drawn with the wave tool through synthesized clicks. The last test
 * checks swing detection and five-wave classification without the UI. The static fields are set in
 * openChart and shared by every test. The clear step empties the drawings and resets visibility
 * before each test, so waves from one test never count in the next. All chart work runs inside
 * onFx, and the helpers are called only from there.
 */
package wave;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static com.melsanex.platform.common.Enums.Action.*;
import static com.melsanex.platform.common.Enums.WaveDegree.*;
import static org.junit.jupiter.api.Assertions.*;

import actions.ManagedAction;
import app.chartui.ChartContainer;
import app.chartui.WaveToolButton;
import app.wave.*;
import bars.Bar;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.*;
import com.melsanex.platform.ui.draw.graph.*;
import model.WaveGroup;
import model.WavePoint;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Elliott waves on the chart window as the start builds it. */
class WavesTest {
  /**
   * Shared by every test and set once in openChart.
   */
  static ChartContainer container;
  static ChartPanel graph;
  static ChartViewModel vm;

  @BeforeAll
  static void openChart() throws Exception {
    // The name is made unique with nanoTime, so each run signs in as a new user.
    TestSupport.signIn("waves" + System.nanoTime());
    container = TestSupport.showChartWindow();
    graph = container.getActiveChart().getGraph();
    // The wave helper places points on bars of the time axis and by price, so setup waits until
    // bars are loaded and the price scale is ready.
    waitFor(() -> graph.getTimeAxis().hasBars() && graph.getPriceGraph().getPriceScale().isReady());
    vm = graph.getViewModel();
  }

  @BeforeEach
  void clear() throws Exception {
    // Loading an empty array removes every drawing. AUTO_HIDE is the visibility that the
    // visibility tests start from.
    onFx(() -> { graph.loadDrawings("[]"); vm.setWaveVisibility(WaveVisibility.AUTO_HIDE); return null; });
  }

  /**
   * A new menu item is made for each call, so isDisable and fire reflect the action's current
   * state.
   */
  static MenuItem action(Action a) { return container.getActionManager().getAction(a).createMenuItem(null); }

  /** Runs the action's handler behind its licence gate. */
  static void run(Action a) throws Exception {
    // Reads the private handler field by reflection and calls it, so the actions whose menu items
    // stay disabled can still be exercised.
    var f = ManagedAction.class.getDeclaredField("handler");
    f.setAccessible(true);
    ((EventHandler<ActionEvent>) f.get(container.getActionManager().getAction(a))).handle(new ActionEvent());
  }

  /** A selected wave over the prices, a point every third bar shown. */
  static Wave wave(Enums.Wave kind, WaveDegree d, double... prices) {
    // Point i sits on the bar 3*i after the first visible bar, with the start clamped to 0 when
    // the first index is negative; six prices land on bars 0, 3, 6, 9, 12 and 15 from that start.
    WavePoint[] p = new WavePoint[prices.length];
    for (int i = 0; i < p.length; i++) p[i] = new WavePoint(graph.getTimeAxis().getBar(Math.max(0, graph.getTimeAxis().getFirstIndex()) + 3 * i).getStartTime(), prices[i]);
    // The degree is carried by a new WaveGroup on the price graph. Selecting the wave lets the
    // commands that act on the selection reach it.
    Wave w = Wave.create(new WaveGroup(graph.getPriceGraph(), d), kind, p);
    graph.addDrawing(w);
    graph.select(w);
    return w;
  }

  static void assertOnBars(Wave w) {
    // Each point must match a bar's start time exactly and sit exactly on that bar's high or low;
    // the == comparison holds only when the price equals the bar's value.
    for (double[] p : w.getPoints()) {
      Bar b = graph.getTimeAxis().findBar((long) p[0]);
      assertEquals(b.getStartTime(), (long) p[0]);
      assertTrue(p[1] == b.getHigh() || p[1] == b.getLow());
    }
  }

  @Test
  void autoAnalyzeThenSnapTheSelectedWaves() throws Exception {
    onFx(() -> {
      // Auto analysis must add at least one wave and leave all of the waves selected. Each wave
      // must be a five-wave pattern whose kind matches what classify gives for its prices, with
      // its points on bar highs or lows.
      action(AUTO_ANALYZE).fire();
      List<Wave> waves = WaveCommands.waves(graph.getDrawings());
      assertFalse(waves.isEmpty());
      assertEquals(waves, graph.getSelectedItems());
      for (Wave w : waves) {
        assertInstanceOf(FiveWavePattern.class, w);
        assertEquals(w.getKind(), FiveWavePattern.classify(w.getPoints().stream().mapToDouble(p -> p[1]).toArray()));
        assertOnBars(w);
      }
      // Moving the selection up takes the first wave's prices off the bar extremes, so
      // assertOnBars fails until snapping puts every point back on a high or a low.
      action(MOVE_SELECTED_UP).fire();
      assertThrows(AssertionError.class, () -> assertOnBars(waves.get(0)));
      action(SNAP_WAVE_POINTS).fire();
      for (Wave w : waves) assertOnBars(w);
      return null;
    });
  }

  @Test
  void hideBelowAndAboveDecideWhichWavesShow() throws Exception {
    onFx(() -> {
      // The asserts trace the steps. The first step of hide-below sets the minimum to
      // INTERMEDIATE, just above the Minor wave. The second step goes past PRIMARY, so the Primary
      // wave hides. One step down sets the minimum to PRIMARY, and a wave at the minimum shows
      // again.
      Wave minor = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      Wave primary = wave(Enums.Wave.ABC_CORRECTION, PRIMARY, 130, 100, 120, 90);
      action(INCREASE_HIDE_BELOW).fire();
      assertEquals(INTERMEDIATE, vm.getMinWaveDegree());
      assertFalse(minor.isShown());
      assertTrue(primary.isShown());
      action(INCREASE_HIDE_BELOW).fire();
      assertFalse(primary.isShown());
      action(DECREASE_HIDE_BELOW).fire();
      assertEquals(PRIMARY, vm.getMinWaveDegree());
      assertTrue(primary.isShown());
      assertFalse(minor.isShown());
      // HIDE_ABOVE uses the maximum degree instead: with MINOR as the maximum, the Minor wave
      // shows and the Primary wave hides.
      vm.setWaveVisibility(WaveVisibility.HIDE_ABOVE);
      vm.setMaxWaveDegree(MINOR);
      assertTrue(minor.isShown());
      assertFalse(primary.isShown());
      return null;
    });
  }

  @Test
  void waveActionsEnabledWithAndWithoutSelection() throws Exception {
    onFx(() -> {
      Wave w = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      // Both passes expect the same enabled states with the wave selected and with nothing
      // selected; the first group of actions stays disabled either way.
      for (boolean selected : new boolean[]{true, false}) {
        if (!selected) graph.clearSelection();
        for (Action a : new Action[]{INCREASE_DEGREE, DECREASE_DEGREE, DECOMPOSE_1_LEVEL, RATIO_3_VS_1, RATIO_CYCLE_3, TIME_TWO_VS_1, TIME_CYCLE_5})
          assertTrue(action(a).isDisable(), a + " is gated");
        for (Action a : new Action[]{AUTO_ANALYZE, SNAP_WAVE_POINTS, INCREASE_HIDE_BELOW, DECREASE_HIDE_BELOW, RATIO_NONE})
          assertFalse(action(a).isDisable());
      }
      // Point 1 is moved off its price of 110 by writing into the points array directly; with
      // nothing selected, snapping leaves it at 111.5.
      w.getPoints().get(1)[1] = 111.5;
      action(SNAP_WAVE_POINTS).fire();
      assertEquals(111.5, w.getPoints().get(1)[1], "nothing selected, nothing snapped");
      return null;
    });
  }

  @Test
  void degreeChangesAndItsNotation() throws Exception {
    onFx(() -> {
      Wave w = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      // One step up from MINOR gives INTERMEDIATE, whose label for wave 3 is written (3).
      run(INCREASE_DEGREE);
      assertEquals(INTERMEDIATE, w.getDegree());
      assertEquals("(3)", w.label("3"));
      vm.setWaveVisibility(WaveVisibility.HIDE_BELOW);
      vm.setMinWaveDegree(INTERMEDIATE);
      // The minimum was raised to INTERMEDIATE, yet stepping the wave down twice to MINUTE also
      // lowers the minimum to MINUTE, which keeps the wave shown; its wave-4 label becomes [iv].
      run(DECREASE_DEGREE);
      run(DECREASE_DEGREE);
      assertEquals(MINUTE, w.getDegree());
      assertEquals(MINUTE, vm.getMinWaveDegree(), "the wave stays shown");
      assertEquals("[iv]", w.label("4"));
      // No step up is allowed at SUPER_MILLENNIUM, and no step down at PICO.
      w.setDegree(SUPER_MILLENNIUM);
      assertFalse(WaveCommands.canIncreaseDegree(w));
      w.setDegree(PICO);
      assertFalse(WaveCommands.canDecreaseDegree(w));
      return null;
    });
  }

  @Test
  void drawsImpulseAndDiagonalsWithTheWaveTool() throws Exception {
    onFx(() -> {
      var tool = container.getChartActions().getSelectedToolProperty();
      // A new WaveToolButton has no items, so each stencil is chosen by setting the tool property
      // to its id directly.
      assertTrue(new WaveToolButton(tool, null).getItems().isEmpty(), "the Elliott-wave stencils are gated");
      Object[][] kinds = {{"impulse", FiveWavePattern.class}, {"leading_diagonal", LeadingDiagonalWave.class}, {"ending_diagonal_bear", EndingDiagonalWave.class}};
      for (Object[] k : kinds) {
        tool.set(k[0]);
        for (int i = 0; i < 6; i++) {
          // Six clicks are placed 100 pixels apart, with a 70-pixel zigzag on a 50-pixel trend.
          // For bull shapes, y runs 500, 380, 400, 280, 300, 180 for i from 0 to 5; smaller y is
          // higher on screen. Bear shapes run the other way from 200: 200, 320, 300, 420, 400,
          // 520.
          double x = 150 + 100 * i, y = k[0].toString().endsWith("bear") ? 200 + 50 * i + 70 * (i % 2) : 500 - 50 * i - 70 * (i % 2);
          // A synthesized single click of the primary button, with the primary button reported
          // down.
          Event.fireEvent(graph.getNode(), new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, 1,
              false, false, false, false, true, false, false, true, false, false, null));
        }
        assertInstanceOf((Class) k[1], graph.getDrawings().getLast());
        assertEquals(k[0], graph.getDrawings().getLast().getId());
      }
      // Reloading the saved JSON must rebuild each drawing as its own class, in the order the
      // drawings were made.
      graph.loadDrawings(graph.getDrawingsJSON().toString());
      for (int i = 0; i < 3; i++) assertInstanceOf((Class) kinds[i][1], graph.getDrawings().get(i));
      return null;
    });
  }

  @Test
  void ratioLinesCyclesAndRatioNone() throws Exception {
    onFx(() -> {
      Wave w = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      Wave r = w.getRatios();
      run(RATIO_3_VS_1);
      assertTrue(r.getPriceRatio(WaveRatio.RATIO_3_VS_1).isVisible());
      // Prices are 100, 110, 105, 125, 118, 130, so wave 1 is 10. The 3-vs-1 line is 105 +
      // 1.618*10 = 121.18 from the end of wave 2. The 2-vs-1 line is 110 - 0.618*10 = 103.82. The
      // 25 is the distance from the start to the end of wave 3 (125 - 100), giving 118 + 0.618*25
      // = 133.45 from the end of wave 4.
      assertEquals(105 + 1.618 * 10, r.getPriceRatio(WaveRatio.RATIO_3_VS_1).getPrice(), 1e-9);
      assertEquals(110 - 0.618 * 10, r.getPriceRatio(WaveRatio.RATIO_2_VS_1).getPrice(), 1e-9);
      assertEquals(118 + 0.618 * 25, r.getPriceRatio(WaveRatio.RATIO_5_VS_3_1).getPrice(), 1e-9);
      // A zig-zag C-vs-A ratio and a wave-C cycle do not apply to an impulse.
      assertFalse(WaveRatio.RATIO_C_VS_A_ZIG_ZAG.supports(w));
      assertNull(WaveRatio.getCycle(w, WaveType.WAVE_C));
      run(TIME_FIVE_VS_ALL);
      assertTrue(r.getTimeRatio(TimeRatio.TIME_FIVE_VS_ALL).isVisible());
      // 0.382 of the 12 bars of waves 1-4: 4 bars after wave 4
      assertEquals(graph.getTimeAxis().getBar(Math.max(0, graph.getTimeAxis().getFirstIndex()) + 16).getStartTime(), r.getTimeRatio(TimeRatio.TIME_FIVE_VS_ALL).getTime());
      // cycle 3: 3/1, then 3/2; past the end with no line on, cleared
      run(RATIO_3_VS_1);
      run(RATIO_CYCLE_3);
      assertTrue(r.getPriceRatio(WaveRatio.RATIO_3_VS_1).isActive());
      run(RATIO_CYCLE_3);
      assertTrue(r.getPriceRatio(WaveRatio.RATIO_3_VS_2).isActive());
      // Cycle indices count from 0, so 3/2 is at index 1. After the lines are cleared by hand, the
      // next cycle step gives -1 and leaves 3/1 off.
      assertEquals(1, w.getCycleIndex(WaveType.WAVE_3));
      WaveCommands.clearWaveRatios(w, WaveRatio.getCycle(w, WaveType.WAVE_3));
      run(RATIO_CYCLE_3);
      assertEquals(-1, w.getCycleIndex(WaveType.WAVE_3));
      assertFalse(r.getPriceRatio(WaveRatio.RATIO_3_VS_1).isActive());
      // time cycle: the one after the first shown; after the last, all cleared
      TimeRatio[] c = TimeRatio.getCycle(w, WaveType.WAVE_5);
      run(TIME_CYCLE_5);
      assertFalse(r.getTimeRatio(c[2]).isActive());
      run(TIME_CYCLE_5);
      assertTrue(r.getTimeRatio(c[0]).isActive());
      run(TIME_CYCLE_5);
      assertTrue(r.getTimeRatio(c[1]).isActive());
      action(RATIO_NONE).fire();
      // The concatenation is empty only when both stored values are empty strings, since a null
      // would print as the text null.
      assertEquals("", w.getSettings().get("priceRatios") + "" + w.getSettings().get("timeRatios"));
      return null;
    });
  }

  @Test
  void decomposesOneAndTwoLevels() throws Exception {
    onFx(() -> {
      Wave w = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      run(DECOMPOSE_1_LEVEL);
      // Index 0 is the original wave, and the five subwaves follow it. They alternate impulse and
      // correction at MINUTE, and each spans one leg of the original, to within 1 in time and in
      // price.
      List<Wave> subs = WaveCommands.waves(graph.getDrawings()).subList(1, 6);
      for (int i = 0; i < 5; i++) {
        Wave s = subs.get(i);
        assertEquals(i % 2 == 0 ? Enums.Wave.IMPULSE : Enums.Wave.ABC_CORRECTION, s.getKind());
        assertEquals(MINUTE, s.getDegree());
        assertArrayEquals(w.getPoints().get(i), s.getPoints().getFirst(), 1);
        assertArrayEquals(w.getPoints().get(i + 1), s.getPoints().getLast(), 1);
      }
      graph.loadDrawings("[]");
      w = wave(Enums.Wave.IMPULSE, MINOR, 100, 110, 105, 125, 118, 130);
      run(DECOMPOSE_2_LEVELS);
      // There are 1 + 5 + 21 = 27 drawings. The 21 second-level waves at MINUETTE are 3*5 + 2*3:
      // each of the three impulse subwaves splits into five, and each of the two corrections into
      // three.
      assertEquals(27, graph.getDrawings().size());
      assertEquals(21, WaveCommands.waves(graph.getDrawings()).stream().filter(s -> s.getDegree() == MINUETTE).count());
      w.setDegree(PICO);
      // This matches canDecreaseDegree being false at PICO: split returns nothing there.
      assertTrue(WaveCommands.split(w).isEmpty());
      return null;
    });
  }

  @Test
  void swingsAndTheDiagonalRule() {
    // The result flattens to triples of bar index, price, and +1 for a high or -1 for a low: the
    // high 8 at bar 3, the low 1 at bar 5 and the high 5 at bar 6.
    float[] high = {5, 7, 6, 8, 4, 3, 5, 4}, low = {4, 5, 5.5f, 6, 3, 1, 2, 3};
    List<Bar> bars = new ArrayList<>();
    for (int i = 0; i < high.length; i++) bars.add(new Bar(i * 60000L, (i + 1) * 60000L, low[i], high[i], low[i], high[i], 1));
    // the high at 1 gives way to the higher one at 3
    assertArrayEquals(new double[]{3, 8, 1, 5, 1, -1, 6, 5, 1}, WaveCommands.swings(bars, 1).stream().flatMapToDouble(java.util.Arrays::stream).toArray());
    assertEquals(Enums.Wave.IMPULSE, FiveWavePattern.classify(100, 110, 105, 125, 118, 130));
    assertEquals(Enums.Wave.IMPULSE, FiveWavePattern.classify(130, 120, 125, 105, 112, 100));
    // Both diagonals let wave 4 overlap the end of wave 1 (115 < 120 and 104 < 105) while staying
    // above wave 2. The first impulse keeps wave 4 at 118, above wave 1's 110.
    assertEquals(Enums.Wave.ENDING_DIAGONAL, FiveWavePattern.classify(100, 120, 108, 124, 115, 117));
    assertEquals(Enums.Wave.LEADING_DIAGONAL, FiveWavePattern.classify(100, 105, 102, 112, 104, 120));
    // Wave 3 is 112 - 105 = 7, against 10 for wave 1 and 22 for wave 5.
    assertNull(FiveWavePattern.classify(100, 110, 105, 112, 108, 130), "wave 3 the shortest");
    assertNull(FiveWavePattern.classify(100, 110, 99, 125, 118, 130), "wave 2 past the start");
    // 104 is below wave 2's end at 105. The leading diagonal also has a wave 4 at 104, but its
    // wave 2 ended at 102.
    assertNull(FiveWavePattern.classify(100, 110, 105, 125, 104, 130), "wave 4 past wave 2");
  }
}
