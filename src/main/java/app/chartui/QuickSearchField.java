/*
 * Keeps the query property in step with the field's text and forwards the text to a
 * SymbolSearchPopup. When the popup reports a picked instrument, the field stores the instrument's
 * key among the saved symbols and puts the instrument into the query.
 */
package app.chartui;

import com.melsanex.common.Util;
import com.melsanex.platform.common.Resources;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.control.TextField;

/**
 * The toolbar's symbol search field: its text is the chart's search query, and typing or a click
 * opens the search popup under it with the text. A picked symbol becomes the query.
 */
public class QuickSearchField extends TextField {
  SymbolSearchPopup popup;

  public QuickSearchField(ObjectProperty query, boolean flag) {
    setPromptText(Resources.getString("LBL_SEARCH"));
    setPrefColumnCount(8);
    // Every text change, including the clearing after a pick, is written into query. Only
    // non-blank text opens the popup, so clearing the field does not reopen it.
    textProperty().addListener((o, ov, nv) -> {
      query.set(nv);
      if (!Util.isBlank(nv)) open(nv);
    });
    setOnMouseClicked(e -> open(getText()));
    popup = new SymbolSearchPopup();
    // The popup sets selectedInstrument when a symbol is picked, and this listener hands it on.
    popup.selectedInstrument.addListener((o, ov, inst) -> {
      if (inst == null) return;
      popup.hide();
      // A key that is not yet saved is put at the front of the saved symbols. The list is copied
      // first, and then the whole list is written back through Settings.setSymbols.
      if (!com.melsanex.platform.common.Settings.getSymbols().contains(inst.getKey())) {
        java.util.List<String> keys = new java.util.ArrayList<>(com.melsanex.platform.common.Settings.getSymbols());
        keys.add(0, inst.getKey());
        com.melsanex.platform.common.Settings.setSymbols(keys);
      }
      // Clearing the text fires the text listener, which writes the empty text into query before
      // the instrument is set. Because the text is blank, the popup stays closed.
      setText("");
      // cleared first, so that the symbol the query already holds opens again
      query.set(null);
      query.set(inst);
      // Resetting selectedInstrument lets the same instrument, picked again, fire a change. The
      // listener's null check ignores this reset.
      popup.selectedInstrument.set(null);
    });
  }

  /**
   * Copies the text into the popup's own search field. The popup is placed only when it is not
   * already showing, so typing does not move an open popup.
   */
  void open(String text) {
    popup.bar.searchField.setText(text);
    if (!popup.isShowing()) {
      // The field's bounds are converted to screen coordinates, so the popup opens at the field's
      // bottom-left corner.
      Bounds b = localToScreen(getBoundsInLocal());
      popup.show(this, b.getMinX(), b.getMaxY());
    }
    popup.bar.searchField.requestFocus();
    // Moving the caret to the end lets further typing continue after the copied text.
    popup.bar.searchField.end();
  }
}
