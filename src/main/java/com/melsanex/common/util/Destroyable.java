/*
 * Marks objects that have a destroy method for their holders to call when done with them.
 */
package com.melsanex.common.util;

public interface Destroyable {
  void destroy();
}
