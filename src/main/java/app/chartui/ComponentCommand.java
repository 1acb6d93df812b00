/*
 * A single-method command that is run on one ItemRenderer.
 */
package app.chartui;

import render.ItemRenderer;

public interface ComponentCommand {
  void exec(ItemRenderer item);
}
