package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.Enums.BarData;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Chooses which prices the bars are built from. */
public class BarDataButton extends MenuButton {
  public BarDataButton(ObjectProperty barData) {
    for (BarData d : BarData.values()) {
      MenuItem mi = new MenuItem(Resources.getString("LBL_BAR_DATA_" + d.name()));
      mi.setOnAction(e -> barData.set(d));
      getItems().add(mi);
    }
    barData.addListener((o, ov, nv) -> show(nv));
    show(barData.get());
  }

  private void show(Object data) {
    setText(data == null ? Action.TB_BAR_DATA.getText() : Resources.getString("LBL_BAR_DATA_" + ((BarData) data).name()));
  }
}
