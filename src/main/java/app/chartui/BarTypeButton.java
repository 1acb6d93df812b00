/*
 * A toolbar choice bound to the bar-type property, offering a fixed list of bar types.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.BarType;

import javafx.beans.property.ObjectProperty;

/** Chooses the chart's bar type. */
public class BarTypeButton extends ChoiceButton {
  /**
   * Only these types are offered, in this order; no other BarType value can be chosen here.
   */
  public static final BarType[] TYPES = {BarType.CANDLESTICK, BarType.OHLC, BarType.LINE, BarType.LINE_FILL, BarType.LINE_GRADIENT, BarType.POINTS};

  public BarTypeButton(ObjectProperty barType) {
    super(barType, TYPES, "LBL_BAR_TYPE_", Action.TB_CHOOSE_BAR_TYPE);
  }
}
