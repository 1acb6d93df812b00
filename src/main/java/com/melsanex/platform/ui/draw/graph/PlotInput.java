/*
 * The description of one study input, in one of two forms: a bar input of an instrument, or a
 * value exported by another study, named by that study's id. For the second form, setStudies finds
 * the study object so toString can prefix its label. Fields left unset by the chosen constructor
 * stay null.
 */
package com.melsanex.platform.ui.draw.graph;

import app.chart.render.StudyInstance;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import java.util.List;
import java.util.Objects;

/** What a study can take as its input: a price of an instrument, or a value that another study exports. */
public class PlotInput {
	private BarInput input;
	private MWInstrument instrument;
	private String studyId;
	private ValueDescriptor value;
	private StudyInstance study;

	public PlotInput(BarInput input, MWInstrument instrument) {
		this.input = input;
		this.instrument = instrument;
	}

	public PlotInput(String studyId, ValueDescriptor value) {
		this.studyId = studyId;
		this.value = value;
	}

	/** The study of the value is looked up in the list, by its id. */
	public void setStudies(List<StudyInstance> studies) {
		// Price inputs (no value) always end with a null study, as does an id that matches no
		// study. The first study with an equal id wins.
		study = value == null ? null : studies.stream().filter(s -> Objects.equals(s.getId(), studyId)).findFirst().orElse(null);
	}

	@Override
	public String toString() {
		// Before setStudies, or when the id is not found, the value prints without a label.
		if (value != null) return (study == null ? "" : study.getLabel() + ": ") + value;
		// For example, a close input of an instrument with symbol ABC prints as the input followed
		// by " (ABC)".
		return input + (instrument == null ? "" : " (" + instrument.getSymbol() + ")");
	}
}
