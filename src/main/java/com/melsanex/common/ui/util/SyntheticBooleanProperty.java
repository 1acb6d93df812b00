/*
 * Exposes one attribute of the object held in another property as a plain boolean property,
 * through a SyntheticObjectProperty.
 */
package com.melsanex.common.ui.util;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The boolean attribute attr of the owner's current value (a QueryProperty), as SyntheticObjectProperty
 * follows and writes it. False while there is none.
 */
public class SyntheticBooleanProperty extends SimpleBooleanProperty {
  // The binding refers to it only weakly.
  private final SyntheticObjectProperty value;

  public SyntheticBooleanProperty(ObjectProperty owner, String attr) {
    value = new SyntheticObjectProperty(owner, attr);
    // Binding copies the current value of value into this property at once, so it starts with the
    // attribute's value.
    bindBidirectional(value);
  }
}
