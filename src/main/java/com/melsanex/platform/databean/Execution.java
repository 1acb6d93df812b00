/*
 * Holds one fill read from the provider's JSON and keeps its P&L live for open entries. updateInfo
 * finds the fill's position through Positions and the last price through the active data service's
 * ticker. It then recomputes the P&L and fires a pnl change to the listeners registered here.
 * format turns fields into display text, and only pnl changes after construction.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Resources;
import com.melsanex.platform.common.ValueFormat;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.service.DataService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A fill of an order. An entry opens or adds to its position and its P&L is the open P&L at the
 * last price; an exit reduces the position and its P&L is the realized one.
 */
public class Execution
{
  // One pip of a currency pair.
  private static final double PIP = 0.0001;

  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private final String id;
  private final Account account;
  private final MWInstrument instrument;
  private final boolean buy;
  private final double quantity;
  private final double price;
  private final long time;
  private final String positionId;
  private final boolean entry;
  private double pnl;

  public Execution(JSONObject o, Account account, MWInstrument instrument)
  {
    id = o.getString("id");
    this.account = account;
    this.instrument = instrument;
    buy = o.getString("side").equals("BUY");
    quantity = o.getDouble("quantity");
    price = o.getDouble("price");
    time = o.getLong("time");
    positionId = o.getString("positionId");
    entry = o.getBoolean("entry");
    // The provider's P&L is the starting value; an exit keeps it as given.
    pnl = o.getDouble("pnl");
  }

  public String getId()
  {
    return id;
  }

  public Account getAccount()
  {
    return account;
  }

  public String getAccountId()
  {
    return account.getId();
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  public String getPositionId()
  {
    return positionId;
  }

  public Position getPosition()
  {
    return Positions.byId(positionId);
  }

  public long getTime()
  {
    return time;
  }

  public double getAvgPrice()
  {
    return price;
  }

  public double getQuantity()
  {
    return quantity;
  }

  public double getPnl()
  {
    return pnl;
  }

  public boolean isBuy()
  {
    return buy;
  }

  public boolean isEntry()
  {
    return entry;
  }

  public boolean isReplay()
  {
    return false;
  }

  public boolean supportsPL()
  {
    return true;
  }

  public boolean supportsPips()
  {
    return instrument.getType() == InstrumentType.CASH;
  }

  /** Updates the open P&L of an entry whose position is open from the last price. */
  public void updateInfo()
  {
    Position p = getPosition();
    float last = DataService.getActive().getTicker(instrument).getLastPrice();
    // An exit, a missing or closed position, or a last price of 0 leaves the P&L as it was. The
    // ticker answers 0 when it has no last price.
    if (!entry || p == null || !p.isOpen() || last == 0) return;
    double old = pnl;
    // Example: a buy of 2 at 100.0 with last 101.5 and multiplier 50 gives (101.5 − 100.0) × 2 ×
    // 50 = 150; the same sell gives −150.
    pnl = (last - price) * quantity * instrument.getMultiplier() * (buy ? 1 : -1);
    // PropertyChangeSupport fires no event when the old and new values are equal.
    changes.firePropertyChange("pnl", old, pnl);
  }

  /** The named field as shown to the user. */
  public String format(String field)
  {
    switch (field)
    {
      case "quantity": return ValueFormat.formatQuantity(quantity);
      case "avgPrice": return instrument.formatValue(price);
      case "pnl": return ValueFormat.format(pnl);
      // Pips are the price move per unit divided by the pip size. Example: a P&L of 30 on quantity
      // 1000 with multiplier 1 is a move of 0.03, which gives 300.0 pips.
      case "pips": return String.format("%.1f", pnl / (quantity * instrument.getMultiplier()) / PIP);
      case "action": return Resources.getString(buy ? "LBL_BUY" : "LBL_SELL");
      // A new formatter is built on each call and uses the default time zone.
      case "execTime": return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
      default: throw new IllegalArgumentException(field);
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    changes.removePropertyChangeListener(l);
  }
}
