/*
 * Writes the chosen link mode into the LinkGroup's link property. A null value means the charts
 * are unlinked.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.common.Resources;

import links.LinkGroup;

import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Chooses how the charts of the window are linked, or unlinks them. */
public class LinkChartButton extends MenuButton {
  public LinkChartButton(LinkGroup links, boolean enabled) {
    super(Action.TB_LINK_CHART.getText());
    setDisable(!enabled);
    // The unlink item comes first and sets null, not a ChartLink.
    MenuItem none = new MenuItem(Resources.getString("LBL_LINK_NONE"));
    none.setOnAction(e -> links.linkProperty().set(null));
    getItems().add(none);
    // There is one item per ChartLink constant, in enum order, and each label key is "LBL_LINK_"
    // plus the constant's name.
    for (ChartLink l : ChartLink.values()) {
      MenuItem mi = new MenuItem(Resources.getString("LBL_LINK_" + l.name()));
      mi.setOnAction(e -> links.linkProperty().set(l));
      getItems().add(mi);
    }
  }
}
