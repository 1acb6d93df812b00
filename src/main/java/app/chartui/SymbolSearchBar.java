/*
 * Builds the popup's search row, made of a text field, clear, search and settings buttons and an
 * instrument-type combo, and wires it to the host popup's state. Each text change resets
 * host.searchPerformed and stores the trimmed text in host.searchText. Arrow keys move the result
 * highlight and Enter either searches or selects a result. While host.busy is true, the field and
 * both action buttons are disabled. Changing the type reruns a full search if one was already
 * performed, otherwise it filters symbols locally.
 */
package app.chartui;

import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Settings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.ServiceManager;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

class SymbolSearchBar extends HBox implements UiHelper {

  TextField searchField = new TextField();
  ComboBox typeCombo;

  public SymbolSearchBar(SymbolSearchPopup host) {
    searchField.setStyle(" -fx-padding-top: 5; -fx-padding-bottom: 5; -fx-background-color: transparent;");
    searchField.setPromptText(getText("LBL_SEARCH"));

    searchField.setEditable(true);
    HBox.setHgrow(searchField, Priority.ALWAYS);
    searchField.setOnKeyPressed(e -> {
      // These keys are consumed so the field does not handle them itself; the branches below act
      // on them instead.
      if (Util.isOneOf(e.getCode(), KeyCode.UP, KeyCode.DOWN, KeyCode.ENTER)) {
        e.consume();
      }
      if (e.getCode() == KeyCode.ENTER) {
        // Enter with no results starts a search; with results, it selects the highlighted
        // instrument or, if none, the first result.
        if (Util.isEmpty(host.results.get())) {
          // Do a search
          host.search();
          return;
        }
        MWInstrument inst = host.getResultsView().highlighted;
        if (inst == null) inst = host.results.get().get(0);
        host.selectedInstrument.set(inst);
      } else if (e.getCode() == KeyCode.ESCAPE) {
        host.hide();
      } else if (e.getCode() == KeyCode.DOWN) {
        List<MWInstrument> insts = host.results.get();
        if (Util.isEmpty(insts)) return;
        // With nothing highlighted, indexOf gives -1, so Down highlights the first result; at the
        // last result the index is clamped there.
        int idx = insts.indexOf(host.getResultsView().highlighted) + 1;
        if (idx >= insts.size()) idx = insts.size() - 1;
        host.getResultsView().highlighted = insts.get(idx);
        host.getResultsView().refresh();
      } else if (e.getCode() == KeyCode.UP) {
        List<MWInstrument> insts = host.results.get();
        if (Util.isEmpty(insts)) return;
        // With nothing highlighted, the index becomes -2 and is clamped to 0, so Up also starts at
        // the first result.
        int idx = insts.indexOf(host.getResultsView().highlighted) - 1;
        if (idx < 0) idx = 0;
        host.getResultsView().highlighted = insts.get(idx);
        host.getResultsView().refresh();
      }
    });

    Button clearButton = new Button("");
    clearButton.getStyleClass().add("flat-button");
    // Both action buttons start disabled; the text listener below enables them once the field
    // holds non-blank text.
    clearButton.setDisable(true);
    clearButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    clearButton.setFocusTraversable(false);
    clearButton.setGraphic(com.melsanex.common.Enums.Icon.DELETE.getTintedGraphic(18, UIUtil.withAlpha(UIUtil.getForeground(), 120)));
    clearButton.setOnAction(e -> {
      clearSearch();
    });

    Button searchButton = new Button("");
    searchButton.getStyleClass().add("flat-button");
    searchButton.setDisable(true);
    searchButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    searchButton.setFocusTraversable(false);
    searchButton.setGraphic(com.melsanex.common.Enums.Icon.SEARCH.getTintedGraphic(18, UIUtil.withAlpha(UIUtil.getForeground(), 120)));
    searchButton.setOnAction(e -> {
      host.search();
    });

    Button settingsButton = new Button("");
    settingsButton.getStyleClass().add("flat-button");
    settingsButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    settingsButton.setFocusTraversable(false);
    settingsButton.setGraphic(com.melsanex.common.Enums.Icon.GEAR.getTintedGraphic(18, UIUtil.withAlpha(UIUtil.getForeground(), 120)));
    // Opens the search preferences dialog and waits until it closes.
    settingsButton.setOnAction(e -> new prefs.PreferencesDialog(Settings.getSearchPreferences(), "TITLE_SEARCH_PREF", "", 450, -1).showAndWait());


    searchButton.setDisable(true);
    clearButton.setVisible(false);
    searchField.textProperty().addListener((ov, ov1, q) -> {
      // Clearing searchPerformed makes a later type change filter locally until the next full
      // search.
      host.searchPerformed = false;
      host.searchText.set(Util.trim(q));
      if (Util.isBlank(q)) {
        searchButton.setDisable(true);
        clearButton.setVisible(false);
      } else {
        clearButton.setVisible(true);
        clearButton.setDisable(false);
        searchButton.setDisable(false);
      }
    });

    host.busy.addListener((ov, ov1, disable) -> {
      // Buttons stay disabled while busy or while the search text is blank; the clear button's
      // visibility is set only by the text listener.
      searchButton.setDisable(disable || Util.isBlank(host.searchText.get()));
      clearButton.setDisable(disable || Util.isBlank(host.searchText.get()));
      searchField.setDisable(disable);
    });

    HBox options = hbox(3, searchField, clearButton, searchButton, settingsButton);
    options.setStyle("-fx-background-radius: 2; -fx-background-color: " + UIUtil.toCss(UIUtil.withOpacity(getTheme().getMenuBg(), 0.35)));
    options.setAlignment(Pos.CENTER);
    options.setMaxWidth(450);
    options.setMinHeight(34);

    typeCombo = createCombo(ServiceManager.getInstrumentTypes(), getText("LBL_ALL"));
    typeCombo.setMinHeight(34);
    typeCombo.valueProperty().addListener((obs, oldValue, newValue) -> {
      // A type change with blank search text is ignored.
      if (Util.isBlank(host.searchText.get())) return;
      if(host.searchPerformed) host.search(); else host.results.set(host.filterSymbols(host.searchText.get()));
    });

    this.setAlignment(Pos.CENTER_LEFT);
    this.getChildren().setAll(options, spacer(5), typeCombo);
  }

  Enums.InstrumentType getSelectedType() {
    // Returns null when the combo holds a non-type value, such as the "all" label item.
    Object o = typeCombo.getValue();
    if(o instanceof Enums.InstrumentType) return (Enums.InstrumentType)o;
    else return null;
  }

  void clearSearch() {
    // Clearing the field fires the text listener, which resets searchText and hides the clear
    // button.
    searchField.clear();
  }
}
