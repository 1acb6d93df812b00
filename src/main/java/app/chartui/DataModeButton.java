/*
 * A ChoiceButton over all DataMode values, labelled by LBL_DATA_MODE_ keys, that shows the
 * TB_CHOOSE_DATA_MODE text while no mode is set.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.DataMode;

import javafx.beans.property.ObjectProperty;

/** Chooses the chart's data mode: normal, percent change or Heikin-Ashi. */
public class DataModeButton extends ChoiceButton {
  public DataModeButton(ObjectProperty dataMode) {
    super(dataMode, DataMode.values(), "LBL_DATA_MODE_", Action.TB_CHOOSE_DATA_MODE);
  }
}
