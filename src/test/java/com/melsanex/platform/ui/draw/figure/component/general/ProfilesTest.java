/*
 * Exercises the chart's profile drawing tools on one chart that the whole class shares. Each tool
 * is created from ComponentRegistry by name, anchored on bar times, optionally added to the chart,
 * and drawn once onto an off-screen canvas so that its rows and layout are computed. The tests
 * then read the resulting fields and tooltips. A few tests build TPOProfile, VolumeProfile and row
 * objects directly, to check rules with hand-picked ticks.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import static com.melsanex.platform.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.*;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.profile.*;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import dataio.ImportTickDataDialog;

import java.awt.Color;
import java.awt.geom.*;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProfilesTest {
  static ChartPanel graph;
  static FXGraphics2D g;

  @BeforeAll
  static void openChart() throws Exception {
    // The user name carries nanoTime, so each run signs in as a fresh user.
    signIn("p" + System.nanoTime());
    graph = showChartWindow().getActiveChart().getGraph();
    // A 1000 by 700 canvas that is never put in a scene; the renderers draw into it to compute
    // their geometry.
    g = onFx(() -> new FXGraphics2D(new Canvas(1000, 700).getGraphicsContext2D()));
    waitFor(() -> graph.getPriceGraph().getPriceScale().isReady());
  }

  /**
   * Both anchors use price 0, and useBars follows add; only an added renderer joins the chart. The
   * single draw call fills in the fields that the tests inspect.
   */
  static <T extends ComponentRenderer> T draw(String tool, long t0, long t1, boolean add) throws Exception {
    return onFx(() -> {
      ComponentRenderer r = ComponentRegistry.getComponent(tool).create(graph.getPriceGraph(), null);
      r.addPoint(t0, 0);
      r.addPoint(t1, 0);
      r.getSettings().set("useBars", add);
      if (add) graph.addDrawing(r);
      r.draw(g);
      return (T) r;
    });
  }

  /**
   * Waits until the time axis has bars, then returns bar i's start time, so that callers anchor on
   * real bar times.
   */
  static long bar(int i) throws Exception {
    waitFor(() -> graph.getTimeAxis().hasBars());
    return graph.getTimeAxis().getBars().get(i).getStartTime();
  }

  @Test
  void tpoProfile() throws Exception {
    TpoModel tpo = draw("tpo", bar(0), bar(40), true);
    onFx(() -> {
      TPOProfile p = tpo.getProfile().profile;
      assertTrue(p.getPOCLevel() != null && p.getLevels().stream().anyMatch(l -> l.getCells().getFirst().getLetters().equals("A")));
      Rectangle2D r = tpo.tpoRows.getFirst().bounds;
      assertTrue(tpo.getTooltip(new Point2D.Double(r.getCenterX(), r.getCenterY())).contains("Volume"));
      ContextMenu menu = new ContextMenu();
      tpo.populateContextMenu(menu, null);
      ((Menu) menu.getItems().get(2)).getItems().get(1).fire();
      assertEquals(Align.RIGHT, tpo.getSettings().getEnum("align"));
      tpo.getSettings().set("showVP", true);
      tpo.getSettings().set("s3Color", new ColorInfo(Color.YELLOW));
      // apply pushes the settings into the fields that draw reads, so leftAligned, volumeRows and
      // s3Color reflect them after this call and the redraw.
      tpo.getSettings().apply();
      tpo.draw(g);
      assertTrue(!tpo.leftAligned && !tpo.volumeRows.isEmpty() && tpo.s3Color.isEnabled());
      return null;
    });
  }

  @Test
  void volumeAndDeltaProfiles() throws Exception {
    // The second profile spans 1000 to 2000 ms, long before any bar, so it has no data.
    VolumeProfileComponent vp = draw("volume_profile", bar(5), bar(30), true), empty = draw("volume_profile", 1000, 2000, true);
    String start = onFx(() -> graph.formatTime(vp.startPoint.getTime(), true));
    // A point far off the chart still gets a tooltip that contains the profile's formatted start
    // time followed by a dash.
    assertTrue(onFx(() -> vp.getToolTip(new Point2D.Double(-100, -100))).contains(start + " - "));
    DeltaProfile delta = draw("delta_profile", bar(5), bar(30), true);
    assertTrue(empty.hasEmptyProfile() && !delta.rows.isEmpty());
    onFx(() -> {
      vp.getSettings().set("showBAVol", true);
      vp.getSettings().apply();
      vp.draw(g);
      assertTrue(vp.showBidAsk && vp.levels.stream().anyMatch(l -> l.levelInfo.getAskVolume() > 0));
      // Moving 50 px to the right shifts the first anchor past bar 5, while the profile still
      // finds data.
      vp.moveTo(new Point2D.Double(vp.getBounds().getX() + 50, 0));
      vp.draw(g);
      return null;
    });
    assertTrue(vp.getPoints().get(0)[0] > bar(5) && !vp.hasEmptyProfile());
  }

  @Test
  void profileFromImportedTicks() throws Exception {
    long t = bar(10);
    File f = File.createTempFile("tck", "");
    // An empty JSON object is written under the name that ticksName gives for the chart's
    // instrument, before the file is imported.
    Workspace.write(ImportTickDataDialog.ticksName(graph.getDataManager().getInstrument()), new org.json.JSONObject());
    // Three ticks a second apart, each as time, price and size: 5 at 230, then 7 at 230.5, then 4
    // back at 230.
    Files.writeString(f.toPath(), t + ",230,5\n" + (t + 1000) + ",230.5,7\n" + (t + 2000) + ",230,4\n");
    assertNull(onFx(() -> new ImportTickDataDialog(graph.getChartInstance()).importFile(f)));
    // Because useBars is false, the profile is built from the imported ticks between t and t + 5
    // seconds.
    VolumeProfile p = (VolumeProfile) ((VolumeProfileComponent) draw("volume_profile", t, t + 5000, false)).profile;
    // The import is cleared before the asserts, so a failed check does not leave it in the chart
    // for later tests.
    graph.getDataManager().clearImported();
    // The total is 5 + 7 + 4 = 16; the 7 traded on the move up to 230.5 counts as ask volume, the
    // 4 on the move back down counts as bid volume, and the first tick counts as neither.
    assertEquals(List.of(16f, 7f, 4f), List.of(p.getTotalVolume(), p.getAskVolume(), p.getBidVolume()));
  }

  // 1.0 a level, 10 ms periods: A at 1 and 2, B at 2 and 3, C at 2; a session 17:00 to 9:00 wraps past midnight
  @Test
  void tpoRules() {
    // A profile from 0 to 30 ms with 10 ms periods and levels of 1.0; each tick below has a size
    // of 1.
    TPOProfile p = new TPOProfile(0, 0, 30, 10, new Instrument(null, TimeZone.getTimeZone("UTC")), 1, 2);
    for (long[] tk : new long[][] {{0, 1}, {0, 2}, {10, 2}, {10, 3}, {20, 2}}) p.onTick(new Tick(tk[0], tk[1], 1, 0));
    assertEquals("ABC", String.join("", p.getLevels().get(1).getCells().stream().map(TPOBlock::getLetters).toList()));
    assertEquals(2, p.getPOCPrice());
    // Levels 1, 2 and 3 (indices 0 to 2) hold 1, 3 and 1 TPOs, and the value area runs from the
    // POC at index 1 to index 2.
    assertArrayEquals(new int[] {1, 2}, p.computeValueArea(0.7));
    ProfileRowPainter row = new ProfileRowPainter(null, p.getLevels().get(1), null, null);
    // day is a whole number of days in milliseconds, so day + 7 h is 7:00 UTC on that day.
    long h = 3600000, day = h * 24 * 20000;
    // 7:00 to 8:00 lies inside the 17:00 to 9:00 session after it wraps past midnight, and 12:00
    // to 13:00 lies outside it. A range of 8:00 to 9:00 counts, because the 7:00 to 10:00 span
    // overlaps it.
    assertTrue(row.isInRange(new ColorInfo(Color.RED), 17 * h, 9 * h, day + 7 * h, day + 8 * h));
    assertFalse(row.isInRange(new ColorInfo(Color.RED), 17 * h, 9 * h, day + 12 * h, day + 13 * h));
    assertTrue(row.isInRange(new ColorInfo(Color.RED), 8 * h, 9 * h, day + 7 * h, day + 10 * h));
  }

  // the middle delta bar over one up bar's levels (deltas of one sign) stays in its row; the gradient shades the least and most volume apart
  @Test
  void deltaBarAndGradient() throws Exception {
    int i = 0;
    while (graph.getTimeAxis().getBars().get(i).getClose() <= graph.getTimeAxis().getBars().get(i).getOpen()) i++;
    DeltaProfile one = draw("delta_profile", bar(i), bar(i), true), many = draw("delta_profile", bar(5), bar(30), true);
    double[] w = {0};
    // Records the width of the last rectangle filled, so that drawBar's bar width can be checked
    // against its row.
    FXGraphics2D spy = onFx(() -> new FXGraphics2D(new Canvas(100, 100).getGraphicsContext2D()) {
      @Override public void fillRectangle(double x, double y, double width, double h) { w[0] = width; }
    });
    onFx(() -> {
      one.getSettings().set("showDeltaBar", true);
      one.getSettings().apply();
      one.draw(g);
      for (DeltaProfileRow r : one.rows) {
        r.drawBar(spy);
        // A bar may be at most as wide as its row, or 2 px wide when the row is narrower than
        // that.
        assertTrue(w[0] <= Math.max(r.bounds.getWidth(), 2), w[0] + " in " + r.bounds.getWidth());
      }
      many.histColorMethod = DeltaProfile.HistColorMethod.VOLUME;
      List<DeltaProfileRow> rows = many.rows.stream().sorted(java.util.Comparator.comparingDouble(r -> r.level.getVolume())).toList();
      assertNotEquals(rows.getFirst().applyGradient(Color.GRAY), rows.getLast().applyGradient(Color.GRAY));
      return null;
    });
  }

  // below the threshold: the filtered colour
  @Test
  void deltaRowLabelFilter() throws Exception {
    VolumeProfile vp = new VolumeProfile(0, 10, 1f, 1);
    vp.onTick(new Tick(0, 5, 8, 1));
    DeltaProfile d = draw("delta_profile", 0, 0, false);
    d.labelType = DeltaProfile.LabelType.DELTA;
    d.filterType = DeltaProfile.FilterType.COLOR;
    // With no colour adjustment, fillBar returns the plain colour it chose, which the asserts
    // compare.
    d.histColorAdjust = null;
    DeltaProfileRow row = new DeltaProfileRow(d, vp.getLevels().getFirst(), new Rectangle2D.Double(0, 0, 50, 10));
    // A threshold of 10 puts this row's delta below it, which gives filteredColor; at 5 the delta
    // passes and gets the bull delta colour.
    d.labelFilter = new DoubleValue(10, true);
    assertEquals(d.filteredColor.getValue(), onFx(() -> row.fillBar(g)));
    d.labelFilter = new DoubleValue(5, true);
    assertEquals(d.bullDeltaColor.getColor(), onFx(() -> row.fillBar(g)));
  }
}
