/*
 * A context menu with a search field on top and up to 20 matching instruments below it. Every
 * change to the text starts an off-thread provider search. Only the answer for the most recent
 * text replaces the list, and choosing an entry sets the chart instance's instrument.
 */
package com.melsanex.platform.ui.draw.graph;

import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.DataService;

import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/** Lists the provider's instruments that match the typed text; picking one shows it on the chart. */
public class InstrumentMenu extends ContextMenu {
  private static final int MAX_ITEMS = 20;
  private final PriceGraph graph;
  private final TextField search = new TextField();
  /**
   * Counts searches; an answer is used only if no newer search started after it.
   */
  private int request;

  public InstrumentMenu(PriceGraph graph) {
    this.graph = graph;
    search.setPromptText(Resources.getString("LBL_SEARCH"));
    // The false flag keeps the menu open when the field is clicked.
    CustomMenuItem field = new CustomMenuItem(search, false);
    getItems().add(field);
    search.textProperty().addListener((o, ov, nv) -> search(nv));
    setOnShown(e -> search.requestFocus());
    // Fills the menu once at construction with the results for empty text.
    search("");
  }

  public void show(Point2D screen) {
    if (screen != null) show(graph.getCanvas().getNode(), screen.getX(), screen.getY());
  }

  // The provider is asked off the FX thread; only the answer to the latest text is shown
  private void search(String text) {
    DataService session = DataService.getActive();
    // With no active service, nothing is searched and the counter stays unchanged.
    if (session == null) return;
    int id = ++request;
    UIUtil.runAsync(() -> {
      List<MWInstrument> found;
      try {
        found = session.searchInstruments(text.trim(), null);
      } catch (MWException e) {
        // A failed search shows an empty list instead of keeping the old one.
        found = List.of();
      }
      List<MWInstrument> list = found;
      UIUtil.runLater(() -> {
        if (id == request) fill(list);
      });
    });
  }

  private void fill(List<MWInstrument> list) {
    // Index 0 is the search field and stays; everything after it is replaced.
    getItems().remove(1, getItems().size());
    // At most MAX_ITEMS entries, in the order the provider returned them.
    for (MWInstrument inst : list.subList(0, Math.min(MAX_ITEMS, list.size()))) {
      MenuItem mi = new MenuItem(inst.getSymbolDisplay() + "  " + inst.getDescription());
      mi.setOnAction(e -> graph.getViewModel().getChartPanel().getChartInstance().instrumentProperty().set(inst));
      getItems().add(mi);
    }
  }
}
