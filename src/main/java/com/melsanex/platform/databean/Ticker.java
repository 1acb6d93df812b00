/*
 * Keeps the latest quote fields of one instrument in a concurrent map, merged key by key from each
 * provider update. Price getters read named keys as floats and answer 0 when a key is absent or
 * not numeric. The midpoint and rounding helpers build on those getters and on the instrument.
 */
package com.melsanex.platform.databean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** The live quote of one instrument; its properties are named by the keys of the provider's quote. */
public class Ticker
{
  private final MWInstrument instrument;
  private final Map<String, Object> properties = new ConcurrentHashMap<>();

  public Ticker(MWInstrument instrument)
  {
    this.instrument = instrument;
  }

  public void update(JSONObject quote)
  {
    for (String key : quote.keySet())
    {
      // A JSON null in a quote clears the field; keys that a quote leaves out keep their earlier
      // value.
      if (quote.isNull(key)) properties.remove(key);
      else properties.put(key, quote.get(key));
    }
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  public String getSymbolDisplay()
  {
    return instrument.getSymbolDisplay();
  }

  public boolean hasProperty(String key)
  {
    return properties.containsKey(key);
  }

  public Object getProperty(String key)
  {
    return properties.get(key);
  }

  public Double getDouble(String key)
  {
    // Null when the field is missing or holds a non-number.
    return properties.get(key) instanceof Number n ? n.doubleValue() : null;
  }

  // 0 when the quote has no such price
  private float price(String key)
  {
    Double d = getDouble(key);
    return d == null ? 0 : d.floatValue();
  }

  public float getLastPrice()
  {
    return price("last");
  }

  public float getBidPrice()
  {
    return price("bid");
  }

  public float getAskPrice()
  {
    return price("ask");
  }

  public float getOpen()
  {
    return price("open");
  }

  public float getHigh()
  {
    return price("high");
  }

  public float getLow()
  {
    return price("low");
  }

  public float getPreviousClose()
  {
    return price("previousClose");
  }

  // The provider's quote has no settlement and no previous day's range.
  public float getSettlement()
  {
    return 0;
  }

  public float getHighPrevDay()
  {
    return 0;
  }

  public float getLowPrevDay()
  {
    return 0;
  }

  public float getMidpoint()
  {
    float bid = getBidPrice(), ask = getAskPrice();
    // Both sides are needed: a bid of 99.5 and an ask of 100.5 give 100.0, while a missing bid
    // gives 0.
    return bid == 0 || ask == 0 ? 0 : (bid + ask) / 2;
  }

  public float getMidOrLast()
  {
    float mid = getMidpoint();
    // Falls back to the last price, which is itself 0 when the quote has none.
    return mid == 0 ? getLastPrice() : mid;
  }

  public double round(double value)
  {
    return instrument.round(value);
  }

  public String format(double value)
  {
    return instrument.formatValue(value);
  }
}
