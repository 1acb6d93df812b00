package com.melsanex.common;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class Enums
{
  /** Icons are blank placeholders of their size: no art ships with the program. */
  public enum Icon
  {
    KEY, WARNING;

    public Node getGraphic(int size)
    {
      Region r = new Region();
      r.setMinSize(size, size);
      r.setPrefSize(size, size);
      return r;
    }
  }

  public enum Orientation
  {
    UP, DOWN, LEFT, RIGHT
  }

  /** Text label layout: alignment inside the label box and the outline around it. */
  public static class Text
  {
    public enum Align
    {
      HCENTER, VCENTER
    }

    public enum Outline
    {
      CIRCLE, ROUNDED
    }
  }
}
