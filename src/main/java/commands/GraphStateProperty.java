/*
 * Wraps a graph-wide test as a live boolean, using only the superclass's first constructor and
 * adding no behaviour of its own.
 */
package commands;

import javafx.beans.property.ObjectProperty;

/** A state read from the graph, such as whether its volume shows. */
public class GraphStateProperty extends SelectionEnabledProperty {
  public GraphStateProperty(ObjectProperty graphProperty, GraphPredicate state) {
    super(graphProperty, state);
  }
}
