/*
 * A dialog that builds an order closing all or part of a position and hands it to the caller
 * through getOrder. The quantity field starts at the position's size without sign and the limit
 * price at its average price. The limit field can only be edited while LMT is chosen. On the close
 * button the text is parsed into an order from TradeActions.closingOrder, and the caller reads
 * that order after the dialog closes.
 */
package com.melsanex.platform.service;

import app.chartui.BaseDialog;

import com.melsanex.common.Enums;
import com.melsanex.platform.common.TradeActions;
import com.melsanex.platform.common.ValueFormat;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.MWOrder.OrderType;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.ui.console.Console;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/** Closes all or part of a position, at market or at a limit price. */
public class ClosePositionDialog extends BaseDialog
{
  private MWOrder order;

  public ClosePositionDialog(Position position)
  {
    super(Console.getInstance());
    setTitle(localize("TITLE_CLOSE_POSITION"));
    setIcon(Enums.Icon.WARNING);
    setMessage(localize("MSG_CLOSE_POSITION", ValueFormat.formatQuantity(position.getQuantity()),
        position.getInstrument().getSymbolDisplay(), position.getInstrument().formatValue(position.getAvgPrice())), 400);

    // Math.abs because a short position has a negative quantity, so a short of -300 starts the
    // field at 300.
    TextField quantity = new TextField(ValueFormat.formatQuantity(Math.abs(position.getQuantity())));
    ComboBox<OrderType> type = createComboBox(List.of(OrderType.MKT, OrderType.LMT), OrderType.MKT);
    TextField limitPrice = new TextField(position.getInstrument().formatValue(position.getAvgPrice()));
    // The binding keeps the field disabled exactly while MKT is selected, so no listener is
    // needed.
    limitPrice.disableProperty().bind(type.valueProperty().isEqualTo(OrderType.MKT));
    GridPane grid = createGridPane();
    int row = 0;
    grid.addRow(row++, createFieldLabel("LBL_QUANTITY"), quantity);
    grid.addRow(row++, createFieldLabel("LBL_ORDER_TYPE"), type);
    grid.addRow(row++, createFieldLabel("LBL_LIMIT_PRICE"), limitPrice);
    setContent(grid);

    Button close = createActionButton("BTN_CLOSE_POSITION", e -> {
      try
      {
        // The limit text is parsed only for LMT, so a bad limit price under MKT is ignored. NaN
        // stands for an absent limit or aux price, which is the value DataService.form skips.
        order = TradeActions.closingOrder(position, Double.parseDouble(quantity.getText()), type.getValue(),
            type.getValue() == OrderType.LMT ? Double.parseDouble(limitPrice.getText()) : Double.NaN, Double.NaN);
      }
      catch (NumberFormatException ex)
      {
        // An unparsable number keeps the dialog open and leaves order as it was, so the user can
        // correct the field.
        showError("TITLE_CLOSE_POSITION", "MSG_INVALID_NUMBER");
        return;
      }
      closeDialog(false);
    });
    close.setDefaultButton(true);
    setButtons(close, createCancelButton());
  }

  /** The closing order that the user chose. */
  public MWOrder getOrder()
  {
    // Null unless the close button parsed both fields successfully.
    return order;
  }
}
