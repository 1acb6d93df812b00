/*
 * A yes-or-no callback that a scrolling loop polls to learn whether to end.
 */
package com.melsanex.platform.ui.draw.graph;

/** Tells a scroll loop that it may stop. */
public interface ScrollCheck {
  boolean check();
}
