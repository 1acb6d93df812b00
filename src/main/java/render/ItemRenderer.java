/*
 * Gives the edit actions what they need from one drawing: the flip checks and flips, its settings,
 * and, through Owner and Components, its panel's paint order, which moveToFront and moveToBack
 * change using the same ComponentSettings that getSettings returns.
 */
package render;

import model.ComponentSettings;

/** A drawing on the chart, as the edit actions see it. */
public interface ItemRenderer {
  boolean canFlip();

  void flip();

  boolean canFlipVertical();

  void flipVertical();

  ComponentSettings getSettings();

  Owner getOwner();

  /** The panel that holds the drawing. */
  interface Owner {
    Components getComponents();
  }

  /** A panel's drawings in paint order. */
  interface Components {
    void moveToFront(ComponentSettings settings);

    void moveToBack(ComponentSettings settings);
  }
}
