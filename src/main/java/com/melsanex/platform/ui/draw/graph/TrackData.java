/*
 * Pairs a fixed id with a value that can be changed later, so one entry can follow a moving
 * quantity.
 */
package com.melsanex.platform.ui.draw.graph;

/** A value marked on the price axis (ticker high, low, last, ...). */
public class TrackData {
  private final String id;
  private double value;

  public TrackData(String id, double value) {
    this.id = id;
    this.value = value;
  }

  public String getId() { return id; }

  public double getValue() { return value; }

  public void setValue(double value) { this.value = value; }
}
