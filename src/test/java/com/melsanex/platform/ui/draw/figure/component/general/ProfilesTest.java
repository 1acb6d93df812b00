package com.melsanex.platform.ui.draw.figure.component.general;

import static com.melsanex.platform.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.ChartContainer;
import bars.ChartBar;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.sdk.common.*;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.profile.*;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import com.melsanex.platform.databean.Workspace;
import dataio.ImportTickDataDialog;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.*;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The profile drawings on the chart window as the start builds it. */
class ProfilesTest {
  static ChartPanel graph;
  static FXGraphics2D g;

  @BeforeAll
  static void openChart() throws Exception {
    signIn("profiler" + System.nanoTime());
    onFx(() -> {
      ChartContainer container = new ChartContainer();
      Stage stage = new Stage();
      stage.setScene(new Scene(container, 1000, 700));
      stage.show();
      g = new FXGraphics2D(new Canvas(1000, 700).getGraphicsContext2D());
      return graph = container.getActiveChart().getGraph();
    });
    waitFor(() -> graph.getTimeAxis().hasBars() && graph.getPriceGraph().getPriceScale().isReady());
  }

  // a drawing of the tool over t0..t1, drawn once
  static <T extends ComponentRenderer> T draw(String tool, long t0, long t1) throws Exception {
    return onFx(() -> {
      ComponentRenderer r = ComponentRegistry.getComponent(tool).create(graph.getPriceGraph(), null);
      r.addPoint(t0, 100);
      r.addPoint(t1, 100);
      graph.addDrawing(r);
      r.draw(g);
      return (T) r;
    });
  }

  static List<ChartBar> bars() throws Exception {
    waitFor(() -> graph.getTimeAxis().hasBars());
    return graph.getTimeAxis().getBars();
  }

  @Test
  void tpoProfileFollowsItsMenuAndSettings() throws Exception {
    TpoModel tpo = draw("tpo", bars().getFirst().getStartTime(), bars().get(40).getStartTime());
    onFx(() -> {
      TPOProfile p = tpo.getProfile().profile;
      assertFalse(tpo.tpoRows.isEmpty());
      assertNotNull(p.getPOCLevel());
      assertTrue(p.getLevels().stream().anyMatch(l -> l.getCells().getFirst().getLetters().equals("A")));
      Rectangle2D row = tpo.tpoRows.getFirst().bounds;
      assertTrue(tpo.getTooltip(new Point2D.Double(row.getCenterX(), row.getCenterY())).contains("Volume"));
      ContextMenu menu = new ContextMenu();
      tpo.populateContextMenu(menu, new Point2D.Double());
      ((Menu) menu.getItems().get(2)).getItems().get(1).fire();
      assertEquals(Align.RIGHT, tpo.getSettings().getEnum("align"));
      tpo.getSettings().set("showVP", true);
      tpo.getSettings().set("s3Color", new ColorInfo(Color.YELLOW, true));
      tpo.getSettings().apply();
      tpo.draw(g);
      assertFalse(tpo.leftAligned);
      assertFalse(tpo.volumeRows.isEmpty());
      assertTrue(tpo.s3Color.isEnabled());
      return null;
    });
  }

  @Test
  void volumeAndDeltaProfiles() throws Exception {
    long t0 = bars().get(5).getStartTime(), t1 = bars().get(30).getStartTime();
    VolumeProfileComponent vp = draw("volume_profile", t0, t1), empty = draw("volume_profile", 1000, 2000);
    DeltaProfile delta = draw("delta_profile", t0, t1);
    onFx(() -> {
      vp.getSettings().set("showBAVol", true);
      vp.getSettings().apply();
      vp.draw(g);
      assertTrue(vp.showBidAsk && vp.levels.stream().anyMatch(l -> l.levelInfo.getAskVolume() > 0));
      Rectangle2D b = vp.getBounds();
      vp.moveTo(new Point2D.Double(b.getX() + 50, b.getY()));
      vp.draw(g);
      assertTrue(vp.getPoints().get(0)[0] > t0);
      assertFalse(delta.rows.isEmpty());
      assertTrue(ComponentRegistry.getAllComponents().stream().anyMatch(c -> c.getId().equals("delta_profile")));
      // nothing in the span draws nothing
      assertTrue(empty.hasEmptyProfile());
      return null;
    });
  }

  @Test
  void profileFromImportedTicks() throws Exception {
    long t = bars().get(10).getStartTime();
    File f = File.createTempFile("ticks", ".csv"), old = Workspace.findFile(ImportTickDataDialog.ticksName(graph.getDataManager().getInstrument()));
    if (old != null) old.delete();
    Files.writeString(f.toPath(), "time,price,size\n" + t + ",230.00,5\n" + (t + 1000) + ",230.50,7\n" + (t + 2000) + ",230.00,4\n");
    assertNull(onFx(() -> new ImportTickDataDialog(graph.getChartInstance()).importFile(f)));
    VolumeProfileComponent vp = onFx(() -> {
      VolumeProfileComponent r = (VolumeProfileComponent) ComponentRegistry.getComponent("volume_profile").create(graph.getPriceGraph(), null);
      r.getSettings().set("useBars", false);
      r.addPoint(t, 0);
      r.addPoint(t + 5000, 0);
      r.draw(g);
      return r;
    });
    graph.getDataManager().clearImported();
    VolumeProfile p = (VolumeProfile) vp.profile;
    assertEquals(16, p.getTotalVolume());
    assertEquals(7, p.getAskVolume());
    assertEquals(4, p.getBidVolume());
  }

  // A 1.0 wide level a price and 10 ms periods: A at 1 and 2, B at 2 and 3, C at 2
  @Test
  void tpoLettersPocAndValueArea() {
    TPOProfile p = new TPOProfile(0, 0, 30, 10, null, 1, 2);
    for (long[] tk : new long[][] {{0, 1}, {0, 2}, {10, 2}, {10, 3}, {20, 2}}) p.onTick(new Tick(tk[0], tk[1], 1, 0));
    assertEquals(3, p.getPeriodCount());
    assertEquals("ABC", String.join("", p.getLevels().get(1).getCells().stream().map(TPOBlock::getLetters).toList()));
    assertEquals(2, p.getPOCPrice());
    assertArrayEquals(new int[] {1, 2}, p.computeValueArea(0.7));
    assertEquals(3, p.getRangeHigh());
  }

  // Session 17:00 to 9:00 wraps past midnight: on a day from midnight its morning part counts
  @Test
  void sessionWrapsPastMidnight() {
    TPOProfile p = new TPOProfile(0, 0, 1, 1, new Instrument(null, TimeZone.getTimeZone("UTC")), 1, 1);
    p.onTick(new Tick(0, 1, 1, 0));
    ProfileRowPainter row = new ProfileRowPainter(null, p.getLevels().getFirst(), null, null);
    ColorInfo on = new ColorInfo(Color.RED, true);
    long day = 86400000L * 20000, h = 3600000;
    assertTrue(row.isInRange(on, 17 * h, 9 * h, day + 7 * h, day + 8 * h));
    assertFalse(row.isInRange(on, 17 * h, 9 * h, day + 12 * h, day + 13 * h));
  }

  // Below the threshold a delta label's row takes the filtered colour
  @Test
  void deltaRowLabelFilter() throws Exception {
    VolumeProfile vp = new VolumeProfile(0, 10, 1f, 1);
    vp.onTick(new Tick(0, 5, 8, 1));
    DeltaProfile d = onFx(() -> (DeltaProfile) ComponentRegistry.getComponent("delta_profile").create(graph.getPriceGraph(), null));
    d.showHistogram = true;
    d.labelType = DeltaProfile.LabelType.DELTA;
    d.filterType = DeltaProfile.FilterType.COLOR;
    d.histColorMethod = DeltaProfile.HistColorMethod.DELTA;
    d.histColorAdjust = DeltaProfile.HistColorAdjust.NONE;
    d.bullDeltaColor = new ColorInfo(Color.GREEN);
    d.deltaBar = new DeltaProfile.DeltaBar(false, Align.LEFT);
    DeltaProfileRow row = new DeltaProfileRow(d, vp.getLevels().getFirst(), new Rectangle2D.Double(0, 0, 50, 10));
    d.labelFilter = new DoubleValue(10, true);
    assertEquals(d.filteredColor.getValue(), onFx(() -> row.fillBar(g)));
    d.labelFilter = new DoubleValue(5, true);
    assertEquals(Color.GREEN, onFx(() -> row.fillBar(g)));
  }
}
