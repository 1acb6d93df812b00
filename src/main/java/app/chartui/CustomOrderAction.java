/*
 * Wraps a CustomOrder as an ActionKey that is always allowed and is shown by the order's name.
 * send takes the instrument and account from the chart held by the ChartActions, prices the order
 * at the last price, and passes it to TradeActions. Equality and the hash use only the name, so
 * two actions for orders with the same name are the same key.
 */
package app.chartui;

import actions.ActionKey;
import chart.ChartInstance;
import com.melsanex.platform.common.TradeActions;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.CustomOrder;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.DataService;

/**
 * A custom order as an action of the chart's menu: it sends the order for the chart's instrument
 * and account. Added again, it replaces the action of the same name.
 */
public class CustomOrderAction implements ActionKey {
  private final CustomOrder order;
  private final ChartActions context;

  public CustomOrderAction(ChartActions actions, CustomOrder order, ChartActions context) {
    this.order = order;
    this.context = context;
  }

  @Override
  public boolean isAllowed() {
    return true;
  }

  @Override
  public String getText() {
    return order.getName();
  }

  /** Through the order confirmation when confirmations are on. */
  public void send() {
    ChartInstance chart = (ChartInstance) context.getChartProperty().get();
    MWInstrument instrument = chart == null ? null : chart.getInstrument();
    Account account = chart == null ? null : chart.accountProperty().get();
    // Without an instrument, an account or an active data service, an error is shown and nothing
    // is sent.
    if (instrument == null || account == null || DataService.getActive() == null) {
      context.getContext().showError("TITLE_ORDER_ERROR", "MSG_NO_ACCOUNT");
      return;
    }
    double last = DataService.getActive().getTicker(instrument).getLastPrice();
    // A last price of zero or less falls back to the close of the chart's last bar, when there is
    // one.
    if (last <= 0 && chart.getGraph().getTimeAxis().getLastBar() != null) last = chart.getGraph().getTimeAxis().getLastBar().getClose();
    TradeActions.send(order.createOrder(account, instrument, last));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CustomOrderAction a && a.getText().equals(getText());
  }

  @Override
  public int hashCode() {
    return getText().hashCode();
  }
}
