package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Resources;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Chooses the chart's bar type. */
public class BarTypeButton extends MenuButton {
  public static final BarType[] TYPES = {BarType.CANDLESTICK, BarType.OHLC, BarType.LINE, BarType.LINE_FILL, BarType.LINE_GRADIENT, BarType.POINTS};

  public BarTypeButton(ObjectProperty barType) {
    for (BarType t : TYPES) {
      MenuItem mi = new MenuItem(Resources.getString("LBL_BAR_TYPE_" + t.name()));
      mi.setOnAction(e -> barType.set(t));
      getItems().add(mi);
    }
    barType.addListener((o, ov, nv) -> show(nv));
    show(barType.get());
  }

  private void show(Object type) {
    setText(type == null ? Action.TB_CHOOSE_BAR_TYPE.getText() : Resources.getString("LBL_BAR_TYPE_" + ((BarType) type).name()));
  }
}
