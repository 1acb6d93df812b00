/*
 * Keeps undo and redo as stacks of whole-state strings taken by the snapshot supplier, with
 * current always holding the state on screen. record pushes the previous current onto undo. Undo
 * and redo move current between the stacks and hand the new one to the restore consumer. The two
 * boolean properties track whether each stack is non-empty.
 */
package model;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/** The undo and redo steps of a chart's drawings, each a snapshot of all of them. */
public class EditHistory {
  private final Supplier<String> snapshot;
  private final Consumer<String> restore;
  private final Deque<String> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
  private final BooleanProperty canUndo = new SimpleBooleanProperty(), canRedo = new SimpleBooleanProperty();
  private String current;
  private boolean suspended;

  public EditHistory(Supplier<String> snapshot, Consumer<String> restore) {
    this.snapshot = snapshot;
    this.restore = restore;
    current = snapshot.get();
  }

  public void suspend() {
    suspended = true;
  }

  public void resume() {
    suspended = false;
  }

  /** Records the drawings as they are now as one step; no step when nothing changed. */
  public void record() {
    String s = snapshot.get();
    // While suspended the snapshot is still taken, but current does not move. The first record
    // after resume therefore covers all suspended changes as one step. An unchanged snapshot adds
    // no step.
    if (suspended || s.equals(current)) return;
    undo.push(current);
    current = s;
    // A new step discards the redo stack, since those states no longer follow from this one.
    redo.clear();
    update();
  }

  /** Starts again from the drawings as they are, with nothing to undo. */
  public void reset() {
    undo.clear();
    redo.clear();
    current = snapshot.get();
    update();
  }

  public void undo() {
    step(undo, redo);
  }

  public void redo() {
    step(redo, undo);
  }

  private void step(Deque<String> from, Deque<String> to) {
    if (from.isEmpty()) return;
    // Current moves to the other stack before the popped state is restored, so an undo can always
    // be redone.
    to.push(current);
    current = from.pop();
    restore.accept(current);
    update();
  }

  private void update() {
    canUndo.set(!undo.isEmpty());
    canRedo.set(!redo.isEmpty());
  }

  public BooleanProperty canUndoProperty() { return canUndo; }

  public BooleanProperty canRedoProperty() { return canRedo; }
}
