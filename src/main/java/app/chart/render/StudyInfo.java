/*
 * A kind of study: its id, the resource key of its name, and the supplier that makes a new
 * instance of it.
 */
package app.chart.render;

import com.melsanex.platform.common.Resources;

import java.util.function.Supplier;

/** A kind of study: its id, the key of its name, and how one is made. */
public record StudyInfo(String id, String nameKey, Supplier<StudyInstance> factory) {
	/**
	 * Looked up from the resources on each call.
	 */
	public String getName() { return Resources.getString(nameKey); }

	public StudyInstance create() { return factory.get(); }
}
