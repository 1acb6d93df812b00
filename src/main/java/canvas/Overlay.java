/*
 * Names one overlaid series; the name is fixed at construction.
 */
package canvas;

/** A series overlaid on a chart's canvas; the price graph shows one OverlayGraph pane for each. */
public class Overlay {
  private final String name;

  public Overlay(String name) { this.name = name; }

  public String getName() { return name; }
}
