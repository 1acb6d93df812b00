/*
 * Describes an Elliott wave drawing of one kind. Its point count is one more than the kind's
 * labels, and createRenderer returns a Wave of that kind at the default degree, with the context's
 * settings passed into it through JSON.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import model.WaveGroup;
import wave.Wave;

/** The Elliott wave drawings of a kind: the start and the end of each of its waves. */
public class WaveComponent extends ComponentDescriptorBase {
  private final Enums.Wave kind;

  public WaveComponent(String id, Enums.Wave kind) {
    super(id, ComponentGroup.WAVES);
    this.kind = kind;
  }

  @Override
  public int getPoints() { return kind.getLabels().length + 1; }

  @Override
  public void defineSettings(Defaults defaults) {
    LineComponent.drawingTab(settings, defaults);
  }

  /** The wave of the kind with the settings given, its degree among them. */
  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    Wave w = Wave.create(new WaveGroup(gc, Wave.DEFAULT_DEGREE), kind);
    // The wave takes the context's settings through a JSON round trip.
    w.getSettings().fromJSON(ctx.getSettings().toJSON());
    return w;
  }
}
