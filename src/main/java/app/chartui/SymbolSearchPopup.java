/*
 * Combines a SymbolSearchBar with a canvas painted by a SymbolGrid and driven by a
 * SymbolListMouseHandler, and serves as their shared state and geometry helper. Typed text in
 * searchText is filtered locally against the saved symbols at once. search() asks the active
 * DataService on a background thread and posts the result back. Every new value of results clears
 * the highlight and reloads the grid.
 */
package app.chartui;

import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.service.DataService;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

/** The symbol search under the quick-search field: the search bar over the grid of symbols. */
class SymbolSearchPopup extends Popup implements UiHelper {
  /**
   * A picked instrument is set here, and QuickSearchField reacts to it and resets it to null.
   */
  final ObjectProperty<MWInstrument> selectedInstrument = new SimpleObjectProperty<>();
  // null while the grid shows the favourites and saved symbols
  final ObjectProperty<List<MWInstrument>> results = new SimpleObjectProperty<>();
  final StringProperty searchText = new SimpleStringProperty();
  /**
   * True while a provider search runs, and search() refuses to start another one then.
   */
  final BooleanProperty busy = new SimpleBooleanProperty();
  /**
   * Once set, this flag stays true, and SymbolGrid.redraw uses it to show the no-symbols notice
   * for an empty result list.
   */
  boolean searchPerformed;
  final SymbolSearchBar bar;
  final SymbolGrid grid;

  SymbolSearchPopup() {
    // With 150-wide cells, the canvas is 3 × 158 + 20 = 494 wide, which leaves room for 3 columns
    // once the 12-pixel scroll bar is taken off.
    Canvas canvas = new Canvas(3 * (getCellWidth() + 8) + 20, 320);
    grid = new SymbolGrid(this, canvas);
    // The grid is created before the bar, so code that runs while bar is still null must check for
    // it, as filterSymbols does.
    bar = new SymbolSearchBar(this);
    new SymbolListMouseHandler(this, canvas, grid);
    VBox box = new VBox(6, bar, canvas);
    box.setStyle("-fx-padding: 6; -fx-background-color: " + UIUtil.toCss(UIUtil.darkMode ? gray(40) : gray(250)) + "; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.3), 8, 0, 0, 2);");
    getContent().add(box);
    setAutoHide(true);
    // Blank text sets results to null, which brings back the favourites and saved symbols. Other
    // text shows the matching saved symbols until a provider search replaces them.
    searchText.addListener((o, ov, t) -> results.set(Util.isBlank(t) ? null : filterSymbols(t)));
    // A highlight refers to an instrument of the old list, so it is dropped before the cells are
    // rebuilt.
    results.addListener((o, ov, nv) -> {
      grid.highlighted = null;
      grid.reload();
    });
    // The grid is rebuilt each time the popup opens, so changed favourites or saved symbols show.
    setOnShowing(e -> grid.reload());
  }

  static double getCellWidth() {
    return 150;
  }

  static double getCellHeight() {
    return 58;
  }

  /** The saved symbols, in their order. */
  static List<MWInstrument> getSymbols() {
    return resolve(Settings.getSymbols());
  }

  /** The instruments of the keys that the provider knows. */
  static List<MWInstrument> resolve(Collection<String> keys) {
    List<MWInstrument> list = new ArrayList<>();
    for (String k : keys) {
      // An instrument already known by key is used first, and the provider is asked only when
      // there is none.
      MWInstrument i = MWInstrument.byKey(k);
      if (i == null && DataService.getActive() != null) {
        try {
          i = DataService.getActive().getInstrument(k);
        } catch (Exception e) {
          // not known to the provider
        }
      }
      // Keys that resolve to nothing are dropped, and the rest keep the order of the keys.
      if (i != null) list.add(i);
    }
    return list;
  }

  /** Asks the provider for the text and the selected type, off the FX thread. */
  void search() {
    String text = searchText.get();
    DataService service = DataService.getActive();
    // This guard ignores blank text, a search already running and the lack of an active provider.
    if (Util.isBlank(text) || busy.get() || service == null) return;
    busy.set(true);
    // The type is read from the bar on the FX thread before the background task starts.
    var type = bar.getSelectedType();
    UIUtil.runAsync(() -> {
      List<MWInstrument> found;
      try {
        found = service.searchInstruments(text, type);
      } catch (Exception e) {
        // A failed search is treated as finding nothing, so busy is still reset below.
        found = List.of();
      }
      List<MWInstrument> f = found;
      // The result is applied on the FX thread, since it changes properties that the grid and the
      // bar listen to.
      Platform.runLater(() -> {
        searchPerformed = true;
        results.set(f);
        // an empty result may equal the empty list it replaces, which redraws nothing
        grid.redraw();
        busy.set(false);
        bar.searchField.requestFocus();
      });
    });
  }

  /** The saved symbols whose symbol or description holds the text, of the selected type. */
  List<MWInstrument> filterSymbols(String text) {
    String t = text.toLowerCase();
    // A null type, or a bar not yet built, matches every type.
    var type = bar == null ? null : bar.getSelectedType();
    return getSymbols().stream().filter(i -> (type == null || i.getType() == type)
        && (i.getSymbol().toLowerCase().contains(t) || Util.nonNull(i.getDescription()).toLowerCase().contains(t))).toList();
  }

  SymbolGrid getResultsView() {
    return grid;
  }

  void addMenuItem(ContextMenu menu, String keyOrText, EventHandler<ActionEvent> handler) {
    MenuItem item = new MenuItem(getText(keyOrText));
    item.setOnAction(handler);
    menu.getItems().add(item);
  }

  Rectangle2D createRect(double x, double y, double w, double h) {
    return new Rectangle2D.Double(x, y, w, h);
  }

  TextLabel createTextLabel(String text, TextStyle style) {
    return new TextLabel(text, style);
  }

  Point2D toPoint(double x, double y) {
    return new Point2D.Double(x, y);
  }

  /**
   * The rectangle grows by dx on the left and right and by dy above and below. grow((10,10,20,20),
   * 2, 3) gives (8,7,24,26).
   */
  Rectangle2D grow(Rectangle2D r, double dx, double dy) {
    return createRect(r.getX() - dx, r.getY() - dy, r.getWidth() + 2 * dx, r.getHeight() + 2 * dy);
  }

  // The grid paints in content coordinates (translated by the scroll offset).
  Point2D toViewLocation(Rectangle2D r) {
    return toPoint(r.getX(), r.getY());
  }

  Color gray(int v) {
    return new Color(v, v, v);
  }

  Shape toRoundRect(Rectangle2D r) {
    return new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), 8, 8);
  }

  Point2D getEventPoint(MouseEvent e) {
    return toPoint(e.getX(), e.getY());
  }
}
