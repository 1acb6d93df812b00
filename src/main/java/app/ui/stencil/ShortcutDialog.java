/*
 * Captures a key combination for a named command. It starts from the current combination, and each
 * non-modifier key press replaces it and updates the shown text. The Clear button sets it to null,
 * and getKeyCombination returns whatever value the dialog last held.
 */
package app.ui.stencil;

import app.chartui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

/** Takes the next key press as the shortcut of the named command; Clear removes it. */
public class ShortcutDialog extends BaseDialog {
  private KeyCombination keyCombination;

  public ShortcutDialog(String name, Node icon, KeyCombination current, String shortcutKey) {
    super(false);
    keyCombination = current;
    setTitle(localize("TITLE_SHORTCUT"));
    setMessage(localize("MSG_PRESS_SHORTCUT", name), 300);
    // When there is no current shortcut, the label starts empty.
    Label combo = createLabel(current == null ? "" : current.getDisplayText());
    combo.setStyle("-fx-font-size: 16; -fx-font-weight: bold;");
    setContent(new HBox(8, icon, combo));
    addEventFilter(KeyEvent.KEY_PRESSED, e -> {
      // The event filter consumes every key press before any control in the dialog sees it, so
      // keys such as Enter or Escape are recorded as shortcuts and do not trigger the buttons.
      e.consume();
      // A press of only Shift, Alt or another modifier, or an undefined key, is ignored, so the
      // dialog waits for the main key while modifiers are held.
      if (e.getCode().isModifierKey() || e.getCode() == KeyCode.UNDEFINED) return;
      List<KeyCombination.Modifier> mods = new ArrayList<>();
      // SHORTCUT_DOWN stands for the platform's shortcut modifier, so the same combination works
      // on each operating system.
      if (e.isShortcutDown()) mods.add(KeyCombination.SHORTCUT_DOWN);
      if (e.isAltDown()) mods.add(KeyCombination.ALT_DOWN);
      if (e.isShiftDown()) mods.add(KeyCombination.SHIFT_DOWN);
      // Only the modifiers held during this press are kept, so the newest press always replaces
      // the earlier combination.
      keyCombination = new KeyCodeCombination(e.getCode(), mods.toArray(new KeyCombination.Modifier[0]));
      combo.setText(keyCombination.getDisplayText());
    });
    setButtons(createActionButton("BTN_CLEAR", e -> {
      keyCombination = null;
      combo.setText("");
    }), createDefaultButton("BTN_OK"), createCancelButton());
  }

  public KeyCombination getKeyCombination() {
    return keyCombination;
  }
}
