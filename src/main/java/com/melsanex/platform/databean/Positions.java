/*
 * Keeps the latest provider list of positions, replaced whole with no listeners. It answers
 * lookups by id and per-account totals from that list.
 */
package com.melsanex.platform.databean;

import java.util.List;

/** The positions of the signed-in accounts, as last loaded from the provider. */
public class Positions
{
  private static volatile List<Position> positions = List.of();

  public static void update(List<Position> list)
  {
    positions = list;
  }

  public static Position byId(String id)
  {
    return positions.stream().filter(p -> p.getId().equals(id)).findFirst().orElse(null);
  }

  /** The open position of the instrument in the account, or null when there is none. */
  public static PositionSummary getSummary(MWInstrument instrument, Account account)
  {
    double quantity = 0, cost = 0;
    for (Position p : positions)
    {
      if (!p.isOpen() || !p.getAccount().equals(account) || !MWInstrument.isRelated(p.getInstrument(), instrument)) continue;
      quantity += p.getQuantity();
      cost += p.getQuantity() * p.getAvgPrice();
    }
    // The average is weighted by quantity: 2 at 100 and 3 at 110 give a cost of 530 over 5, an
    // average of 106. When the quantities net to 0, there is no summary.
    return quantity == 0 ? null : new PositionSummary(cost / quantity, quantity);
  }
}
