package model;

/** The end of a wave: its time and price. */
public class WavePoint {
  private final long time;
  private final double price;

  public WavePoint(long time, double price) {
    this.time = time;
    this.price = price;
  }

  public long getTime() { return time; }

  public double getPrice() { return price; }
}
