/*
 * Holds a chart label's name, fixed once the object is constructed.
 */
package chart;

/** A label of a chart, by name; kept with the chart settings. */
public class SettingsDescriptor {
  private final String name;

  public SettingsDescriptor(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
