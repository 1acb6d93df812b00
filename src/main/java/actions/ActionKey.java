/*
 * Keys that actions are registered under, each saying whether it may run, its menu text (its
 * toString by default) and its shortcut (none by default).
 */
package actions;

import javafx.scene.input.KeyCombination;

/** A key under which an action is registered in the ActionManager. */
public interface ActionKey {
  boolean isAllowed();

  default String getText() {
    return toString();
  }

  default KeyCombination getAccelerator() {
    return null;
  }
}
