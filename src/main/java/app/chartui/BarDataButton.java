/*
 * A toolbar choice bound to the bar-data property, offering every BarData value under the
 * LBL_BAR_DATA_ prefix, and disabled when DataService says bar data is not supported.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.service.DataService;

import javafx.beans.property.ObjectProperty;

/** Chooses which prices the bars are built from. */
public class BarDataButton extends ChoiceButton {
  public BarDataButton(ObjectProperty barData) {
    super(barData, BarData.values(), "LBL_BAR_DATA_", Action.TB_BAR_DATA);
    // as in the settings dialog: the provider serves trade bars only
    setDisable(!DataService.isBarDataSupported(null));
  }
}
