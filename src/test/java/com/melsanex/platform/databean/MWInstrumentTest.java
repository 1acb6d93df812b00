/*
 * Checks that an instrument read from JSON snaps prices to the nearest multiple of its tick,
 * through both the double and the float overloads of round, and formats values with as many
 * decimals as the tick has.
 */
package com.melsanex.platform.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MWInstrumentTest
{
  static MWInstrument instrument(String symbol, double tick)
  {
    return MWInstrument.fromJson(new JSONObject().put("symbol", symbol).put("description", "").put("type", "CASH")
        .put("exchange", "").put("currency", "USD").put("tickSize", tick).put("multiplier", 1), "test");
  }

  @Test
  void roundsToTheTickAndFormatsWithItsDecimals()
  {
    MWInstrument fx = instrument("TEST.FX", 0.00005);
    // Worked: 1.080262 / 0.00005 = 21605.24, which rounds to 21605 ticks, or 1.08025; 1.080212
    // gives 21604.24, so 1.0802.
    assertEquals(1.08025, fx.round(1.080262));
    assertEquals(1.0802, fx.round(1.080212));
    assertEquals("1.08000", fx.formatValue(1.08));
    MWInstrument fut = instrument("TEST.FUT", 0.25);
    // At a tick of 0.25, 5999.3 is 23997.2 ticks, which rounds down to 5999.25, while 5999.4 is
    // 23997.6 ticks, which rounds up to 5999.5.
    assertEquals(5999.25f, fut.round(5999.3f));
    assertEquals(5999.5, fut.round(5999.4));
    assertEquals("6000.00", fut.formatValue(6000));
  }
}
