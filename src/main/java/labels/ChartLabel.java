/*
 * Holds the name of a label from older settings and converts it into a settings descriptor built
 * from that name alone.
 */
package labels;

import chart.SettingsDescriptor;

/** A label of the older chart settings, by name. */
public class ChartLabel
{
  private final String name;

  public ChartLabel(String name)
  {
    this.name = name;
  }

  /** The label as the current chart settings keep it. */
  public Object convert()
  {
    return new SettingsDescriptor(name);
  }
}
