/*
 * Mirrors a SelectionEnabledProperty built from the graph property. Its predicate tests only the
 * first selected item and gives false when nothing is selected. A listener copies each change of
 * the source into this property, and the constructor sets the starting value once.
 */
package commands;

import items.GraphItem;

import java.util.List;
import java.util.function.Predicate;

import render.ItemRenderer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;

/** The checked state of the first selected drawing; recomputed when the graph or selection changes. */
public class ComponentStateProperty extends SimpleBooleanProperty {
  private final SelectionEnabledProperty source;

  /** The drawing's boolean attribute. */
  public ComponentStateProperty(ObjectProperty graphProperty, String attr) {
    // True only for a renderer that has settings and whose boolean attribute is set.
    this(graphProperty, item -> item instanceof ItemRenderer r && r.getSettings() != null && r.getSettings().getBoolean(attr));
  }

  public ComponentStateProperty(ObjectProperty graphProperty, Predicate<GraphItem> state) {
    source = new SelectionEnabledProperty(graphProperty, (GraphPredicate) g -> {
      List<GraphItem> items = g.getSelectedItems();
      return !items.isEmpty() && state.test(items.get(0));
    });
    source.addListener(o -> set(source.get()));
    set(source.get());
  }
}
