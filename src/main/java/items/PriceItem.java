/*
 * Lets the auto scale ask an item for its price range between two times.
 */
package items;

/** An item whose prices the auto scale keeps in view. */
public interface PriceItem {
  boolean isScaled();

  Double getMinPrice(long startTime, long endTime);

  Double getMaxPrice(long startTime, long endTime);
}
