package model;

/** The undo and redo steps of a chart's drawings; no step is recorded yet. */
public class EditHistory {
  public void suspend() {
  }

  public void resume() {
  }

  public void undo() {
  }

  public void redo() {
  }
}
