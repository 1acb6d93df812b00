package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.DataSeries;

public class GotoDateDialog extends BaseDialog {
  public GotoDateDialog() {
    super(false);
    setTitle(Action.GOTO_DATE.getText());
    setButtons(createCancelButton());
  }

  /** The bar index of the chosen date; no date is chosen yet. */
  public int getIndex(DataSeries series) {
    return -1;
  }
}
