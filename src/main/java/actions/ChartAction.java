/*
 * A registered action as a chart's menu asks for it: something that builds its own menu item for
 * an owner.
 */
package actions;

/** A registered action as a chart item asks for it; ManagedAction is the one kind. */
public interface ChartAction {
  javafx.scene.control.MenuItem createMenuItem(Object owner);
}
