/*
 * Holds a crosshair position as a time plus the object it came from; neither can change after
 * construction.
 */
package com.melsanex.platform.ui.draw.graph;

/** The crosshair's time and the chart it comes from. */
public class Crosshair {
	private final long time;
	private final Object source;

	public Crosshair(long time, Object source) {
		this.time = time;
		this.source = source;
	}

	public long getTime() {
		return time;
	}

	public Object getSource() {
		return source;
	}
}
