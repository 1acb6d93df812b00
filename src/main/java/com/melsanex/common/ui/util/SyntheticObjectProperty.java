/*
 * Mirrors one named attribute of whatever object an owner property holds, in both directions.
 * attach moves the listener to the current object's attribute property, pull copies that
 * property's value in, and invalidated writes local changes back out to it.
 */
package com.melsanex.common.ui.util;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * The attribute attr of the owner's current value (a QueryProperty): it follows the attribute and
 * writes to it, and moves to the new value when the owner changes. Null while there is none.
 */
public class SyntheticObjectProperty extends SimpleObjectProperty {
  private final String attr;
  private final ChangeListener targetListener = (o, ov, nv) -> pull();
  private Property target;
  /**
   * True while pull sets the value, so invalidated does not write that same value back to the
   * target.
   */
  private boolean pulling;

  public SyntheticObjectProperty(ObjectProperty owner, String attr) {
    this.attr = attr;
    owner.addListener((o, ov, nv) -> attach(nv));
    attach(owner.get());
  }

  private void attach(Object value) {
    if (target != null) target.removeListener(targetListener);
    target = value instanceof QueryProperty q ? q.getProperty(attr) : null;
    if (target != null) target.addListener(targetListener);
    pull();
  }

  private void pull() {
    pulling = true;
    set(target == null ? null : target.getValue());
    pulling = false;
  }

  @Override
  protected void invalidated() {
    // Skips a bound target, whose setValue would throw, and equal values, which need no write.
    if (!pulling && target != null && !target.isBound() && !Objects.equals(get(), target.getValue())) target.setValue(get());
  }
}
