/*
 * Drives the symbol search popup of a chart window through its search box, type filter, result
 * grid, drag reordering, favourites, symbol shortcuts and display preferences, and checks what
 * each does to the active chart and to the stored settings. One container and its popup are built
 * once in start and shared by every test. State left by one test, such as stored symbols, the type
 * filter and the active instrument, is therefore seen by the next, which is why tests put the type
 * combo back to its first item. UI changes go through TestSupport.onFx, and asynchronous searches
 * are awaited with waitFor on searchPerformed and busy.
 */
package app.chartui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.common.ShortcutStore;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.draw.graph.StringKey;

import java.util.List;

import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SymbolSearchTest
{
  static ChartContainer container;
  static SymbolSearchPopup popup;

  @BeforeAll
  static void start() throws Exception
  {
    // Signs in as the user "symbols" on the provider server before any chart UI is created.
    TestSupport.signIn("symbols");
    container = TestSupport.onFx(ChartContainer::new);
    // The popup is reached through the layout: the second child of the container's top VBox is
    // taken as the tool bar, and the first QuickSearchField among its items holds the popup. A
    // different layout makes start fail with a ClassCastException or NoSuchElementException.
    ToolBar bar = (ToolBar) ((VBox) container.getTop()).getChildren().get(1);
    popup = ((QuickSearchField) bar.getItems().stream().filter(n -> n instanceof QuickSearchField).findFirst().get()).popup;
  }

  static void key(javafx.scene.Node n, KeyCode code, boolean ctrl)
  {
    // The event has empty character and text and only the control modifier optionally set. It is
    // fired straight at the node, so no window focus is needed.
    n.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, ctrl, false, false));
  }

  static List<String> symbols()
  {
    // Throws NullPointerException while results is null, so call it only after a search has
    // produced results.
    return popup.results.get().stream().map(MWInstrument::getSymbol).toList();
  }

  static SymbolCell cell(String symbol)
  {
    // reduce keeps the last matching cell, so when a symbol fills two cells, as ES does once it is
    // also a favourite, the later cell is used; get throws when no cell matches.
    return popup.grid.cells.stream().filter(c -> c.instrument.getSymbol().equals(symbol)).reduce((a, b) -> b).get();
  }

  @Test
  void searchThenClickOpensTheSymbolOnTheChart() throws Exception
  {
    TestSupport.onFx(() -> {
      popup.bar.searchField.setText("ms");
      // Setting the text alone is not awaited as a search here; search is called explicitly and
      // finishes asynchronously.
      popup.search();
      return null;
    });
    // The search result arrives later, so the assertion waits for searchPerformed first.
    TestSupport.waitFor(() -> popup.searchPerformed);
    assertEquals(List.of("MSFT"), symbols());
    TestSupport.onFx(() -> {
      SymbolCell c = cell("MSFT");
      // Clicks the centre of the cell's bounds, the way a mouse click on the grid would.
      popup.grid.handleClick(c.bounds.getCenterX(), c.bounds.getCenterY());
      return null;
    });
    TestSupport.waitFor(() -> container.getActiveChart().getInstrument().getSymbol().equals("MSFT"));
    assertTrue(Settings.getSymbols().contains("MSFT"));
    // picked again after the chart went to another symbol, it opens again
    TestSupport.onFx(() -> {
      // Moves the chart to AAPL through its instrument property, so the next pick of MSFT must
      // open it again even though MSFT was already picked once.
      container.getActiveChart().instrumentProperty().set(SymbolSearchPopup.resolve(List.of("AAPL")).get(0));
      SymbolCell c = cell("MSFT");
      // The click at 0, 0 comes before the click on the MSFT cell, so the second pick follows
      // another click on the grid rather than directly following the first pick.
      popup.grid.handleClick(0, 0);
      popup.grid.handleClick(c.bounds.getCenterX(), c.bounds.getCenterY());
      return null;
    });
    TestSupport.waitFor(() -> container.getActiveChart().getInstrument().getSymbol().equals("MSFT"));
  }

  @Test
  void typeBoxEnterAndEmptyText() throws Exception
  {
    TestSupport.onFx(() -> {
      popup.bar.searchField.setText("zzz");
      // Enter in the search field starts the same search as popup.search; "zzz" is expected to
      // match nothing.
      key(popup.bar.searchField, KeyCode.ENTER, false);
      return null;
    });
    // busy can still be set after searchPerformed turns true, so both flags are awaited before
    // results are read.
    TestSupport.waitFor(() -> popup.searchPerformed && !popup.busy.get());
    assertEquals(List.of(), symbols());
    TestSupport.onFx(() -> {
      popup.bar.searchField.setText("e");
      popup.search();
      return null;
    });
    TestSupport.waitFor(() -> popup.searchPerformed && !popup.busy.get());
    TestSupport.onFx(() -> {
      // Changing the type combo starts a new search without calling search, which the wait below
      // relies on: text "e" with type FUT gives ES alone.
      popup.bar.typeCombo.setValue(InstrumentType.FUT);
      return null;
    });
    TestSupport.waitFor(() -> popup.searchPerformed && !popup.busy.get() && symbols().equals(List.of("ES")));
    TestSupport.onFx(() -> {
      // Enter with ES in the results opens it on the chart; after clearing the text and resetting
      // the type, a second Enter with empty text leaves results null and busy false while the
      // chart keeps ES.
      key(popup.bar.searchField, KeyCode.ENTER, false);
      popup.bar.clearSearch();
      popup.bar.typeCombo.setValue(popup.bar.typeCombo.getItems().get(0));
      key(popup.bar.searchField, KeyCode.ENTER, false);
      return null;
    });
    assertEquals("ES", container.getActiveChart().getInstrument().getSymbol());
    assertNull(popup.results.get());
    assertFalse(popup.busy.get());
  }

  @Test
  void localFilterDragReorderFavouritesShortcutsAndPreferences() throws Exception
  {
    TestSupport.onFx(() -> {
      Settings.setSymbols(List.of("AAPL", "ES", "MSFT"));
      // filterSymbols filters the stored symbol list locally, with no server search; "a" keeps
      // AAPL and MSFT in stored order and drops ES.
      assertEquals(List.of("AAPL", "MSFT"), popup.filterSymbols("a").stream().map(MWInstrument::getSymbol).toList());
      popup.bar.typeCombo.setValue(InstrumentType.FUT);
      assertEquals(List.of("ES"), popup.filterSymbols("e").stream().map(MWInstrument::getSymbol).toList());
      popup.bar.typeCombo.setValue(popup.bar.typeCombo.getItems().get(0));
      // With results cleared, reload fills the grid from the stored symbol list, which the cell
      // lookups below depend on.
      popup.results.set(null);
      popup.grid.reload();

      // drag MSFT before AAPL, then AAPL after ES
      SymbolListMouseHandler h = new SymbolListMouseHandler(popup, popup.grid.canvas, popup.grid);
      popup.grid.draggedCell = cell("MSFT");
      popup.grid.dropTarget = cell("AAPL");
      popup.grid.dropAfter = false;
      // With dropAfter false the dragged symbol goes before the target: AAPL, ES, MSFT becomes
      // MSFT, AAPL, ES.
      h.dragEnded(null);
      assertEquals(List.of("MSFT", "AAPL", "ES"), Settings.getSymbols());
      popup.grid.draggedCell = cell("AAPL");
      popup.grid.dropTarget = cell("ES");
      popup.grid.dropAfter = true;
      // With dropAfter true it goes after the target: MSFT, AAPL, ES becomes MSFT, ES, AAPL.
      h.dragEnded(null);
      assertEquals(List.of("MSFT", "ES", "AAPL"), Settings.getSymbols());

      Settings.getFavourites().add("ES");
      popup.grid.reload();
      // Three stored symbols plus one favourite give four cells, ES appearing twice.
      assertEquals(4, popup.grid.cells.size());
      Settings.getFavourites().remove("ES");

      KeyCombination k1 = new KeyCodeCombination(KeyCode.DIGIT1, KeyCombination.SHORTCUT_DOWN);
      ShortcutStore.replace(new StringKey("SYMBOL:AAPL"), null, k1);
      // The same combination given to MSFT is taken from AAPL, so one combination opens only one
      // symbol, as the next two asserts check.
      ShortcutStore.replace(new StringKey("SYMBOL:MSFT"), null, k1);
      assertNull(shortcuts.ShortcutRegistry.lookup("SYMBOL:AAPL"));
      assertEquals(k1, shortcuts.ShortcutRegistry.lookup("SYMBOL:MSFT"));
      // Ctrl+1 fired at the container opens MSFT on the active chart.
      key(container, KeyCode.DIGIT1, true);
      assertEquals("MSFT", container.getActiveChart().getInstrument().getSymbol());
      // Replacing k1 with null removes the shortcut from the registry.
      ShortcutStore.replace(new StringKey("SYMBOL:MSFT"), k1, null);
      assertNull(shortcuts.ShortcutRegistry.lookup("SYMBOL:MSFT"));

      Settings.getSearchPreferences().setShowTitle(false);
      popup.grid.reload();
      assertNull(cell("ES").titleText);
      // showTitle is turned back on so later tests get titles again.
      Settings.getSearchPreferences().setShowTitle(true);
      return null;
    });
  }
}
