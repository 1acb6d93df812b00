/*
 * Edits a study's settings through one control per setting, each writing into a working copy of
 * the settings. For a study on a chart, a SettingsListener on that copy carries the edits to the
 * chart. Cancel restores the snapshot and repaints, and Remove takes the study off the chart. For
 * a study off the chart, the copy is written into the study only on OK. All of this happens in
 * finish, when the dialog is hidden.
 */
package app.chart.render;

import app.chartui.BaseDialog;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.PlotInput;

import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits one study's settings; every change shows on the chart at once (SettingsListener). Cancel
 * puts the old settings back, Remove takes the study off the chart.
 */
public class StudySettingsDialog extends BaseDialog {
	private final ChartPanel panel;
	private final StudyInstance study;
	/**
	 * original is a snapshot kept for Cancel; edited is what the controls write to.
	 */
	private final Settings original, edited;
	private final SettingsListener listener;
	private final ObservableList<Object> plotInputs = FXCollections.observableArrayList();
	/**
	 * Set only by the Remove button, and checked in finish before the other cases.
	 */
	private boolean removed;

	public StudySettingsDialog(ChartPanel panel, StudyInstance study) {
		this(study, panel, false);
	}

	/** A new study, or one off the chart (of a template; the panel may be null), has nothing to remove. */
	public StudySettingsDialog(StudyInstance study, ChartPanel panel, boolean isNew) {
		super(false);
		this.panel = panel;
		this.study = study;
		original = study.getSettings().copy();
		edited = original.copy();
		// A study of a template is not on the chart: it takes the settings on OK
		listener = study.component == null ? null : new SettingsListener(study.component, panel, study, edited);
		// The owner is set only when the panel is in a scene.
		if (panel != null && panel.getNode().getScene() != null) initOwner(panel.getNode().getScene().getWindow());
		setTitle(localize("TITLE_STUDY_SETTINGS", study.getStudyInfo().getName()));
		GridPane gp = createGridPane();
		gp.setPadding(insets(10, 10, 10, 10));
		int row = 0;
		// One row per setting, in the value map's order; the label key is LBL_ plus the
		// upper-cased key, so the key period gives LBL_PERIOD.
		for (Map.Entry<String, Object> e : edited.getValueMap().entrySet())
			gp.addRow(row++, createFieldLabel("LBL_" + e.getKey().toUpperCase()), control(e.getKey(), e.getValue()));
		setContent(gp);
		Button ok = createDefaultButton("BTN_OK"), cancel = createCancelButton();
		// Remove is offered only for an existing study that is on a chart.
		if (isNew || listener == null) setButtons(ok, cancel);
		else setButtons(createActionButton("BTN_REMOVE", e -> {
			removed = true;
			closeDialog(false);
		}), ok, cancel);
		// finish runs on every close: OK, Cancel, Remove or the window's close.
		setOnHidden(e -> finish());
	}

	/** The choices of an input setting: the instrument's prices, then the values of the other studies. */
	public void setPlotInputs(MWInstrument instrument, List inputs) {
		// Input combo boxes share this list, so setting it later updates the choices they offer.
		plotInputs.setAll(inputs);
	}

	// A check box, a choice of constants or inputs, or a field that takes effect on Enter or on losing focus
	private Node control(String key, Object value) {
		if (value instanceof Boolean b) {
			CheckBox cb = new CheckBox();
			cb.setSelected(b);
			cb.selectedProperty().addListener((o, old, v) -> edited.setValue(key, v));
			return cb;
		}
		if (value instanceof PlotInput) {
			ComboBox<Object> cb = createComboBox(List.of(), value);
			cb.setItems(plotInputs);
			cb.valueProperty().addListener((o, old, v) -> edited.setValue(key, v));
			return cb;
		}
		if (value instanceof Enum en) {
			ComboBox<Object> cb = createComboBox(List.of(en.getDeclaringClass().getEnumConstants()), en);
			cb.valueProperty().addListener((o, old, v) -> edited.setValue(key, v));
			return cb;
		}
		TextField tf = new TextField(String.valueOf(value));
		// The setting's first value decides how the text is read; the result is written on every
		// commit, even if unchanged.
		Runnable commit = () -> edited.setValue(key, parse(value, tf.getText().trim(), edited.getValue(key)));
		tf.setOnAction(e -> commit.run());
		// Leaving the field commits too, so a value typed without pressing Enter is not lost.
		tf.focusedProperty().addListener((o, old, focused) -> { if (!focused) commit.run(); });
		return tf;
	}

	// A number that does not parse keeps the current value
	private static Object parse(Object type, String text, Object current) {
		try {
			// The type comes from the starting value: text 14 for a Double setting gives 14.0,
			// while 14.5 for an Integer setting fails and keeps the current value.
			if (type instanceof Integer) return Integer.valueOf(text);
			if (type instanceof Double) return Double.valueOf(text);
			// Any other value type is stored as the text itself.
			return text;
		} catch (NumberFormatException e) {
			return current;
		}
	}

	void finish() {
		if (listener == null) {
			// A study off the chart receives the edited settings only when the dialog was not
			// cancelled.
			if (!isCancelled()) study.getSettings().update(edited);
			return;
		}
		// The listener is stopped before the study is removed or restored.
		listener.destroy();
		if (removed) panel.removeStudy(study);
		else if (isCancelled()) {
			// The snapshot replaces the edits, and the refresh repaints the study with them.
			study.getSettings().update(original);
			panel.refresh(study.component);
		}
	}
}
