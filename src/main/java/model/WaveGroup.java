package model;

import com.melsanex.platform.common.Enums.WaveDegree;
import com.melsanex.platform.ui.draw.graph.GraphContext;

/** The waves of one degree on a graph; a wave made in the group takes its degree. */
public class WaveGroup {
  private final GraphContext context;
  private final WaveDegree degree;

  public WaveGroup(GraphContext context, WaveDegree degree) {
    this.context = context;
    this.degree = degree;
  }

  public GraphContext getContext() { return context; }

  public WaveDegree getDegree() { return degree; }
}
