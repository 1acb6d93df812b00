/*
 * Signs in under a separate user for each test and checks the data service in three ways. It
 * searches instruments by text and by type. It checks that bars of each larger size hold exactly
 * the highs and lows of the 1-minute bars they cover. It checks that a quote request fills the
 * instrument's ticker.
 */
package com.melsanex.platform.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataSeries;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataServiceMarketDataTest
{
  @Test
  void searchesByTextAndByType() throws Exception
  {
    DataService s = TestSupport.signIn("search");
    assertEquals(List.of("MSFT"), s.searchInstruments("micro", null).stream().map(MWInstrument::getSymbol).toList());
    assertEquals(List.of("AAPL", "MSFT"), s.searchInstruments("", InstrumentType.STK).stream().map(MWInstrument::getSymbol).toList());
    // getInstrument returns the same object the search gave, so instruments are shared and not
    // rebuilt on each call.
    MWInstrument es = s.searchInstruments("", InstrumentType.FUT).getFirst();
    assertEquals(0.25, es.getMinTick());
    assertSame(es, s.getInstrument("ES"));
  }

  @Test
  void barsOfEachSizeAggregateTheSameMinutes() throws Exception
  {
    DataService s = TestSupport.signIn("bars");
    MWInstrument es = s.getInstrument("ES");
    DataSeries minutes = s.getBars(es, BarSize.minute(1));
    for (BarSize size : List.of(BarSize.minute(5), BarSize.minute(15), BarSize.DAILY))
    {
      DataSeries bars = s.getBars(es, size);
      float[] high = new float[bars.size()], low = new float[bars.size()];
      // Starting from infinities lets the first minute win both the max and the min; a larger bar
      // that no minute maps to keeps an infinity and fails the check.
      Arrays.fill(high, Float.NEGATIVE_INFINITY);
      Arrays.fill(low, Float.POSITIVE_INFINITY);
      for (int i = 0; i < minutes.size(); i++)
      {
        // findIndex maps each minute's start to the larger bar that contains it; at 15 minutes,
        // for example, a minute starting 22 past the hour goes to the bar starting 15 past.
        int j = bars.findIndex(minutes.getStartTime(i));
        high[j] = Math.max(high[j], minutes.getHigh(i));
        low[j] = Math.min(low[j], minutes.getLow(i));
      }
      for (int j = 0; j < bars.size(); j++)
      {
        assertEquals(high[j], bars.getHigh(j), size + " bar " + j);
        assertEquals(low[j], bars.getLow(j), size + " bar " + j);
      }
    }
  }

  @Test
  void quoteUpdatesTheInstrumentsTicker() throws Exception
  {
    DataService s = TestSupport.signIn("quote");
    MWInstrument es = s.getInstrument("ES");
    Ticker t = s.getTicker(es);
    assertFalse(t.hasProperty("last"));
    // updateQuote returns the same Ticker object that getTicker gave, which now holds a last
    // price.
    assertSame(t, s.updateQuote(es));
    assertEquals(s.getBars(es, BarSize.minute(1)).getClose(t), t.getLastPrice());
    assertEquals(t.getLastPrice() - 0.25f, t.getBidPrice());
    assertEquals(t.getLastPrice(), t.getMidOrLast());
  }
}
