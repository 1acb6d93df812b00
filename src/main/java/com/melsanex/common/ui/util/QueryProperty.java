/*
 * Lets an object expose its JavaFX properties by attribute name, for SyntheticObjectProperty to
 * find and follow.
 */
package com.melsanex.common.ui.util;

import javafx.beans.property.Property;

/** Gives an object's properties by attribute name; null for a name it does not have. */
public interface QueryProperty {
  Property getProperty(String name);
}
