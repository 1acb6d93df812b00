/*
 * Shows a confirmation dialog before an order is sent, summarising the order on one headline and
 * listing its estimated account impact. The headline is built from the side, quantity, symbol and
 * a price part that depends on the order type. It is styled as a buy or sell and spans both grid
 * columns. Rows below pair bold captions with right-aligned values taken from the OrderImpact. A
 * checkbox lets the user hide future warnings, and callers read it through isWarningHidden after
 * the dialog closes.
 */
package com.melsanex.platform.service;

import app.chartui.BaseDialog;

import com.melsanex.common.Enums;
import com.melsanex.common.ThemeColor;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ValueFormat;
import com.melsanex.platform.databean.MWOrder;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class OrderConfirmDialog extends BaseDialog
{
  private CheckBox hideWarning;

  public OrderConfirmDialog(Stage parent, MWOrder order, OrderImpact impact)
  {
    super(parent);
    setTitle(localize("TITLE_ORDER_CONFIRMATION"));
    setIcon(Enums.Icon.WARNING);
    setMessage("MSG_ORDER_CONFIRMATION", 520);
    Button b = createDefaultButton("BTN_SEND_ORDER");
    setButtons(b, createCancelButton());

    // A buy limit order yields text such as "Buy 100 SYM@ 12.50 Limit". Market orders get no space
    // after "@", and order types not listed below get no price part.
    String msg = (order.isBuy() ? localize("LBL_BUY") : localize("LBL_SELL")) + " " + order.format("adjustedQuantity") + " " + order.getAcctInstrument().getSymbolDisplay() + "@";

    switch(order.getType())
    {
      case MKT: msg += localize("LBL_MKT"); break;
      case LMT: msg += " " + order.format("limitPrice") + " " + localize("LBL_LIMIT"); break;
      case STP: msg += " " + order.format("auxPrice") + " " + localize("LBL_STOP"); break;
      // Stop-limit and trailing-limit orders show the aux price first, with the limit price in
      // parentheses.
      case STPLMT: msg += " " + order.format("auxPrice") + "(" + order.format("limitPrice") + ") " + localize("LBL_STOP_LIMIT"); break;
      case TRAIL: msg += " " + order.format("auxPrice") + " " + localize("LBL_TRAIL"); break;
      case TRAILLMT: msg += " " + order.format("auxPrice") + "(" + order.format("limitPrice") + ") " + localize("LBL_TRAIL_LIMIT"); break;
    }

    Label l = createLabel(msg);
    l.setStyle("-fx-font-size: 13.5pt; -fx-font-weight: bold;");
    if (order.isBuy()) styleBuy(l);
    else styleSell(l);
    UIUtil.setTextColor(l, ThemeColor.WHITE);
    l.setTextAlignment(TextAlignment.CENTER);
    l.setAlignment(Pos.CENTER);
    l.setPadding(UIUtil.insets(3, 20, 3, 20));
    GridPane.setMargin(l, UIUtil.insets(10, 0, 10, 0));
    GridPane.setHalignment(l, HPos.CENTER);

    GridPane content = new GridPane();
    int row = 0;
    content.add(l, 0, row++, 2, 1);
    content.addRow(row++, createBoldLabel("LBL_ACCOUNT"),  createValueLabel(order.getAccount().getDisplayName()));
    // The trade value is shown as given, while the other figures go through ValueFormat.
    content.addRow(row++, createBoldLabel("LBL_TRADE_VALUE"), createValueLabel(impact.getTradeValue()));
    content.addRow(row++, createBoldLabel("LBL_COMMISSION"), createValueLabel(ValueFormat.format(impact.getCommission())));
    content.addRow(row++, createBoldLabel("LBL_BUY_POWER_CHANGE"), createValueLabel(ValueFormat.format(impact.getBuyPowerChange())));
    content.addRow(row++, createBoldLabel("LBL_MAINT_EXCESS_CHANGE"), createValueLabel(ValueFormat.format(impact.getMaintExcessChange())));
    content.addRow(row++, createBoldLabel("LBL_NEW_BUY_POWER"), createValueLabel(ValueFormat.format(impact.getNewBuyPower())));
    content.addRow(row++, createBoldLabel("LBL_NEW_MAINT_EXCESS"), createValueLabel(ValueFormat.format(impact.getNewMaintExcess())));

    // The captions and values above are labelled as estimates for the user.
    Label l2 = createLabel("LBL_VALUES_ESTIMATED");
    l2.setTextAlignment(TextAlignment.CENTER);
    l2.setAlignment(Pos.CENTER);
    GridPane.setHalignment(l2, HPos.CENTER);
    content.add(l2, 0, row++, 2, 1);

    hideWarning = createCheckBox("LBL_HIDE_WARNING", false);
    GridPane.setHalignment(hideWarning, HPos.CENTER);
    hideWarning.setPadding(UIUtil.insets(3, 0, 15, 0));
    content.add(createWrappedLabel("LBL_ORDER_CONFIRM_DISCLAIMER", 520), 0, row++, 2, 1);
    content.add(hideWarning, 0, row++, 2, 1);
    setContent(content);
  }

  public boolean isWarningHidden()
  {
    return hideWarning.isSelected();
  }

  /**
   * Caption in the left column, styled bold at 11.5pt.
   */
  Label createBoldLabel(String text)
  {
    Label l = createLabel(text);
    l.setStyle("-fx-font-size: 11.5pt; -fx-font-weight: bold;");
    return l;
  }

  /**
   * Value in the right column, right-aligned so the figures line up.
   */
  Label createValueLabel(String text)
  {
    Label l = createLabel(text);
    l.setStyle("-fx-font-size: 11.5pt;");
    GridPane.setHalignment(l, HPos.RIGHT);
    return l;
  }
}
