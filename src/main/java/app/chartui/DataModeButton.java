package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Resources;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Chooses the chart's data mode: normal, percent change or Heikin-Ashi. */
public class DataModeButton extends MenuButton {
  public DataModeButton(ObjectProperty dataMode) {
    for (DataMode m : DataMode.values()) {
      MenuItem mi = new MenuItem(Resources.getString("LBL_DATA_MODE_" + m.name()));
      mi.setOnAction(e -> dataMode.set(m));
      getItems().add(mi);
    }
    dataMode.addListener((o, ov, nv) -> show(nv));
    show(dataMode.get());
  }

  private void show(Object mode) {
    setText(mode == null ? Action.TB_CHOOSE_DATA_MODE.getText() : Resources.getString("LBL_DATA_MODE_" + ((DataMode) mode).name()));
  }
}
