/*
 * Holds one action's handler, enabled and checked state, group and toolbar factory, all set by
 * ActionManager. createMenuItem builds a plain, check or radio item from whichever of these are
 * set, binds its enabled and check state, and routes clicks through fire. fire checks allowed and
 * enabled, keeps a group to one checked choice by running the handlers of the other checked
 * members, then runs the handler or flips the toggle.
 */
package actions;

import java.util.List;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * One registered action: its handler, enabled and checked state, and the toolbar control. Menu
 * items made from it follow that state.
 */
public class ManagedAction implements ChartAction {
  private final ActionKey key;
  /**
   * The fields below are package-private so that ActionManager fills them in; any of them may be
   * null.
   */
  EventHandler<ActionEvent> handler;
  ObservableBooleanValue enabled;
  BooleanProperty toggle;
  ObservableBooleanValue state;
  Function<Node, Node> control;
  ToggleGroup group;
  List<ManagedAction> members;

  ManagedAction(ActionKey key) {
    this.key = key;
  }

  public ActionKey getKey() {
    return key;
  }

  public ObservableValue stateProperty() {
    return state;
  }

  private boolean isEnabled() {
    // An action with no enabled value is always enabled.
    return enabled == null || enabled.get();
  }

  /** Runs the handler, or flips a plain toggle. Does nothing while disabled. */
  private void fire() {
    if (!key.isAllowed() || !isEnabled()) return;
    // the checked actions of a group are one choice: the chosen one is set, the others cleared
    if (members != null && state != null) {
      // Choosing the member of a group that is already checked does nothing.
      if (state.get()) return;
      for (ManagedAction a : members)
        if (a != this && a.state != null && a.state.get() && a.handler != null) a.handler.handle(new ActionEvent());
    }
    // A handler takes precedence over a toggle; with neither, a click does nothing.
    if (handler != null) handler.handle(new ActionEvent());
    else if (toggle != null) toggle.set(!toggle.get());
  }

  /** The toolbar control, or null when the action has none. */
  public Node createControl(Node owner) {
    return control == null ? null : control.apply(owner);
  }

  /** Null for an action that is only a toolbar control, or that is not allowed. */
  public MenuItem createMenuItem(Object owner) {
    // With neither a handler nor a toggle there is nothing to run, so no item is made.
    if (!key.isAllowed() || (handler == null && toggle == null)) return null;
    MenuItem mi;
    if (state != null) {
      // Only a grouped action with a state but no toggle property becomes a radio item; a toggle
      // becomes a check item even inside a group.
      if (group != null && toggle == null) {
        RadioMenuItem r = new RadioMenuItem(key.getText());
        r.setToggleGroup(group);
        mi = r;
      } else mi = new CheckMenuItem(key.getText());
    } else mi = new MenuItem(key.getText());
    mi.setAccelerator(key.getAccelerator());
    // The item is disabled whenever enabled is false.
    if (enabled != null) mi.disableProperty().bind(Bindings.not(enabled));
    // Here state is the toggle itself (addToggle sets both), so the item was made as a
    // CheckMenuItem and the cast holds; the binding keeps item and property in step without sync.
    if (toggle != null && handler == null) {
      ((CheckMenuItem) mi).selectedProperty().bindBidirectional(toggle);
      return mi;
    }
    if (state != null) {
      // Sets the check mark to the state before the item is shown.
      sync(mi);
      // The item holds the listener; the state only refers to it weakly.
      ChangeListener l = (o, ov, nv) -> sync(mi);
      // Kept under the class as key, which also lets the group refresh below find each sibling
      // item's listener.
      mi.getProperties().put(ManagedAction.class, l);
      state.addListener(new WeakChangeListener(l));
    }
    mi.setOnAction(e -> {
      fire();
      // A click changes the item's check mark itself; the state decides it.
      if (state != null) {
        // Puts the item's mark back to the state, undoing the change the click made itself.
        sync(mi);
        // Calling each group item's stored listener brings the siblings' marks in line as well;
        // the listener ignores its arguments, so the nulls are harmless.
        if (group != null)
          for (Toggle t : group.getToggles())
            if (t.getProperties().get(ManagedAction.class) instanceof ChangeListener cl) cl.changed(null, null, null);
      }
    });
    return mi;
  }

  private void sync(MenuItem mi) {
    boolean b = state.get();
    // RadioMenuItem does not extend CheckMenuItem, so each kind is set on its own; a plain
    // MenuItem keeps no mark.
    if (mi instanceof CheckMenuItem c) c.setSelected(b);
    else if (mi instanceof RadioMenuItem r) r.setSelected(b);
  }
}
