/*
 * Provides default builders mixed into SymbolSearchPopup: localized text, simple layout nodes, a
 * combo box with a leading entry, and the card colours for the current light or dark mode.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Resources;

import java.awt.Color;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/** Small builders for the symbol search's controls. */
interface UiHelper {
  default String getText(String key, Object... args) {
    return Resources.getString(key, args);
  }

  default HBox hbox(double gap, Node... nodes) {
    return new HBox(gap, nodes);
  }

  default Theme getTheme() {
    // The theme follows UIUtil.darkMode at the time of the call, so callers that ask on each paint
    // pick up a mode change.
    return UIUtil.darkMode ? Theme.DARK : Theme.LIGHT;
  }

  /** The items with first at the top, selected. */
  default ComboBox createCombo(Collection items, Object first) {
    ComboBox c = new ComboBox();
    // The first entry is added before the items, so if items also contain it, it appears twice.
    c.getItems().add(first);
    c.getItems().addAll(items);
    c.setValue(first);
    return c;
  }

  default Region spacer(double w) {
    Region r = new Region();
    // Only the minimum width is set, so the region can grow in a layout but never shrinks below w.
    r.setMinWidth(w);
    return r;
  }

  /** The card colours of the symbol grid and the menu background. */
  record Theme(Color getCard, Color getCardHover, Color getCardPressed, Color getMenuBg) {
    /**
     * The light card colours darken from card to hover to pressed.
     */
    static final Theme LIGHT = new Theme(new Color(236, 239, 244), new Color(220, 228, 240), new Color(196, 210, 232), new Color(200, 200, 200));
    /**
     * The dark card colours brighten from card to hover to pressed, so each state stands out
     * against the dark background.
     */
    static final Theme DARK = new Theme(new Color(50, 54, 60), new Color(64, 70, 80), new Color(80, 90, 106), new Color(90, 90, 90));
  }
}
