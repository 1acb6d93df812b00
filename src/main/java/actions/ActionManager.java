/*
 * Collects a window's actions by key, building each ManagedAction step by step: every add call
 * looks the key up (creating the action on first use) and fills in more of its fields, so several
 * calls on one key add up to one action. Groups link actions so that their menu items behave as
 * one choice. getActions keeps registration order, and destroy drops everything.
 */
package actions;

import app.chartui.CustomOrderAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ToggleGroup;

/** The actions of a window by key, in the order they were registered. */
public class ActionManager {
  /**
   * A LinkedHashMap, so getActions returns the actions in the order their keys were first used.
   */
  private final Map<ActionKey, ManagedAction> actions = new LinkedHashMap<>();
  private final Map<String, ToggleGroup> groups = new LinkedHashMap<>();

  private ManagedAction get(ActionKey key) {
    // A later call on a key that is already registered fills in the same action and does not
    // replace it.
    return actions.computeIfAbsent(key, ManagedAction::new);
  }

  /** A check item bound both ways to the property. */
  public void addToggle(ActionKey key, BooleanProperty state) {
    ManagedAction a = get(key);
    // Both fields hold the same property: toggle makes the menu item bind to it both ways, and
    // state makes it a check item.
    a.toggle = state;
    a.state = state;
  }

  /** A toolbar control; the factory is given the owner node. */
  public void addControl(ActionKey key, Function<Node, Node> factory, EventHandler<ActionEvent> handler) {
    ManagedAction a = get(key);
    a.control = factory;
    // A null handler keeps any handler already registered for the key.
    if (handler != null) a.handler = handler;
  }

  public void addHandler(ActionKey key, EventHandler<ActionEvent> handler) {
    get(key).handler = handler;
  }

  public void addEnabledHandler(ActionKey key, ObservableBooleanValue enabled, EventHandler<ActionEvent> handler) {
    ManagedAction a = get(key);
    a.enabled = enabled;
    a.handler = handler;
  }

  /** A check item that shows state and runs the handler when chosen; enabled may be null. */
  public void addToggleHandler(ActionKey key, ObservableBooleanValue enabled, ObservableBooleanValue state, EventHandler<ActionEvent> handler) {
    ManagedAction a = get(key);
    a.enabled = enabled;
    a.state = state;
    a.handler = handler;
  }

  /** The checked actions of a group show as radio items. */
  public void addGroup(String name, ActionKey... keys) {
    // A group name used again reuses its ToggleGroup, so keys added in separate calls still share
    // radio items.
    ToggleGroup g = groups.computeIfAbsent(name, n -> new ToggleGroup());
    // One members list is shared by all keys of this call; a key added to a second group takes
    // that call's group and list.
    List<ManagedAction> members = new ArrayList<>();
    for (ActionKey k : keys) {
      members.add(get(k));
      get(k).group = g;
      get(k).members = members;
    }
  }

  /** A custom order that is added again replaces the one of the same name. */
  public void addCustomOrder(CustomOrderAction order) {
    // Removing first means the following add creates a fresh action with no fields from the old
    // one, and places it last in the order.
    actions.remove(order);
    addHandler(order, e -> order.send());
  }

  public List<ManagedAction> getActions() {
    // A copy, so callers cannot change the registry through it.
    return new ArrayList<>(actions.values());
  }

  public ManagedAction getAction(ActionKey key) {
    // Null when nothing was registered for the key.
    return actions.get(key);
  }

  public ManagedAction find(ActionKey key) { return getAction(key); }

  public void destroy() {
    actions.clear();
    groups.clear();
  }
}
