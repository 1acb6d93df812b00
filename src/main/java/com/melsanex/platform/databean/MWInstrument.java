/*
 * Represents a provider instrument built from the server's JSON, with one shared object per symbol
 * held in a static concurrent registry. fromJson is the only way to create one, so every other
 * lookup depends on an earlier fromJson call for that symbol. round snaps a price to the nearest
 * tick, and formatValue prints as many decimals as the tick needs. Rolls, expiry and active
 * contracts are answered with fixed values or the instrument itself.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.RollMethod;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** An instrument of the provider; one object per key, kept in a registry. */
public class MWInstrument
{
  /**
   * The registry is keyed by symbol, which is also what getKey returns, so byKey and isRelated
   * both work on symbols.
   */
  private static final Map<String, MWInstrument> registry = new ConcurrentHashMap<>();

  private final String symbol;
  private final String description;
  private final InstrumentType type;
  private final String exchange;
  private final String currency;
  private final double minTick;
  private final double multiplier;
  private final int decimals;
  private final String serviceName;

  private MWInstrument(JSONObject o, String serviceName)
  {
    symbol = o.getString("symbol");
    description = o.getString("description");
    type = InstrumentType.valueOf(o.getString("type"));
    exchange = o.getString("exchange");
    currency = o.getString("currency");
    minTick = o.getDouble("tickSize");
    multiplier = o.getDouble("multiplier");
    // Decimals come from the tick's scale after trailing zeros are removed. A tick of 0.25 gives 2
    // and 0.0001 gives 4. A tick of 10.0 strips to scale −1, which is clamped to 0.
    decimals = Math.max(0, BigDecimal.valueOf(minTick).stripTrailingZeros().scale());
    this.serviceName = serviceName;
  }

  /** The registered instrument of the server's JSON, registered on first sight. */
  public static MWInstrument fromJson(JSONObject o, String serviceName)
  {
    // When the symbol is already registered, the new JSON is ignored and the first object, with
    // its first service name, is returned.
    return registry.computeIfAbsent(o.getString("symbol"), k -> new MWInstrument(o, serviceName));
  }

  public static MWInstrument byKey(String key)
  {
    return key == null ? null : registry.get(key);
  }

  public static List<MWInstrument> getAll(String symbol)
  {
    return registry.values().stream().filter(i -> i.symbol.equals(symbol)).toList();
  }

  public static boolean hasMultiple(String symbol)
  {
    return getAll(symbol).size() > 1;
  }

  public static boolean isRelated(MWInstrument a, MWInstrument b)
  {
    // Two instruments are related only when both exist and share a symbol; a null on either side
    // gives false.
    return a != null && b != null && a.getKey().equals(b.getKey());
  }

  public String getKey()
  {
    return symbol;
  }

  public String getSymbol()
  {
    return symbol;
  }

  public String getSymbolDisplay()
  {
    return symbol;
  }

  public String getDescription()
  {
    return description;
  }

  // The provider has no separate title.
  public String getTitle()
  {
    return description;
  }

  public String getExchange()
  {
    return exchange;
  }

  public String getCurrency()
  {
    return currency;
  }

  public InstrumentType getType()
  {
    return type;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public double getMinTick()
  {
    return minTick;
  }

  /** The money value of a price change of 1 for one unit of quantity. */
  public double getMultiplier()
  {
    return multiplier;
  }

  public double getPointSize()
  {
    return minTick;
  }

  public double round(double value)
  {
    // Counts whole ticks and multiplies back in BigDecimal, so the product is exact before it
    // becomes a double. Example: 101.13 with a tick of 0.25 is 404.52 ticks, which rounds to 405
    // and gives 101.25.
    return BigDecimal.valueOf(Math.round(value / minTick)).multiply(BigDecimal.valueOf(minTick)).doubleValue();
  }

  public float round(float value)
  {
    return (float) round((double) value);
  }

  public String formatValue(double value)
  {
    // The US locale keeps the decimal mark a point whatever the machine's locale.
    return String.format(Locale.US, "%." + decimals + "f", value);
  }

  public boolean isFuture()
  {
    return type == InstrumentType.FUT;
  }

  // The provider serves no indices.
  public boolean isIndex()
  {
    return false;
  }

  public boolean isIB()
  {
    return false;
  }

  public boolean isCustomContinuous()
  {
    return false;
  }

  public MWInstrument getActiveContract()
  {
    return this;
  }

  public MWInstrument getAcctInstrument(Account account)
  {
    return this;
  }

  // The provider's futures are single contracts that do not roll.
  public RollSettings getRollSettings()
  {
    return new RollSettings(RollMethod.NONE);
  }

  public RollMethod getRollMethod(RollSettings rs)
  {
    return rs == null ? RollMethod.NONE : rs.method();
  }

  public Date getExpiryDate()
  {
    return null;
  }

  public long getExpiryTime()
  {
    return 0;
  }
}
