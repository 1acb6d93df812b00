/*
 * Edits a settings template's name, which chart view options it captures, and its ordered list of
 * studies. The constructor works on copies of the template's studies held in one shared list, and
 * rebinds their plot inputs to that list. The add, edit and delete actions change that list and
 * rebuild the table from it; reordering refills it in place. On OK the name is checked against the
 * registry, chart options are read from the panel's view model or cleared, and the list is stored
 * in the template and registered.
 */
package dalrarix;

import app.chart.render.StudyFactory;
import app.chart.render.StudyInstance;
import app.chart.render.StudySettingsDialog;

import chart.SettingsDescriptor;

import app.chartui.BaseDialog;
import app.chartui.ToolBarToggle;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.Utils;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.InputInfo;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.PlotInput;
import com.melsanex.platform.ui.draw.graph.PriceGraph;
import com.melsanex.platform.ui.draw.settings.ChartTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.SettingsTemplate;
import com.melsanex.platform.ui.table.ColumnHeader;
import com.melsanex.platform.ui.table.ColumnSpec;
import com.melsanex.platform.ui.table.TableModel;
import com.melsanex.platform.ui.table.TableSelectionWidget;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.GridPane;

/**
 * Save As dialog that allows users to name the template and also establish
 * which data / behavior will be included in the template.
 */
public class TemplateEditorDialog extends BaseDialog {

	/**
	 * Each row wraps one entry of studies; refreshTable replaces all rows whenever the list
	 * changes.
	 */
	TableSelectionWidget<StudyTableRow> table;
	SettingsTemplate template;
	/**
	 * Working copy of the template's studies. Plot inputs hold a reference to this same list
	 * through setStudies, so it is changed in place and never reassigned.
	 */
	List<StudyInstance> studies;

	/**
	 * Without a chart panel, new and edited studies get a null instrument, and the chart-settings
	 * section is shown only for a template that already has a name.
	 */
	public TemplateEditorDialog(SettingsTemplate template) {
		this(template, null);
	}

	public TemplateEditorDialog(SettingsTemplate template, final ChartPanel chartPanel) {
		this(template, chartPanel, false);
	}

	/**
	 * allowChartSettings enables the include-chart-settings box and decides whether OK writes or
	 * clears chart settings at all.
	 */
	public TemplateEditorDialog(SettingsTemplate template, final ChartPanel chartPanel, boolean allowChartSettings) {
		super(false);
		this.template = template;
		studies = new ArrayList();
		// Copies are edited, so the template's own study instances stay untouched and its list is
		// replaced only when OK is pressed.
		for(StudyInstance si : template.getStudies()) studies.add(si.copy());
		// Plot inputs of the copied studies must refer to the copies
		List<PlotInput> inputs = new ArrayList();
		for(StudyInstance si : studies) {
			for(String name : si.getSettings().getValues()) {
				Object o = si.getSettings().getValue(name);
				if (o instanceof PlotInput p) inputs.add(p);
				// A plot input may be stored directly or wrapped in an InputInfo; both kinds are
				// collected.
				if (o instanceof InputInfo info && info.getValue() instanceof PlotInput p) inputs.add(p);
			}
		}
		// Rebinding after all copies exist lets an input that names another study resolve it among
		// the copies.
		for(PlotInput p : inputs) p.setStudies(studies);

		// An empty name marks a new template; it picks the title, icon and OK label, and affects
		// whether chart options are shown.
		boolean isNew = Utils.isEmpty(template.getName());
		setTitle(getString(isNew ? "TITLE_NEW_TEMPLATE" : "TITLE_EDIT_TEMPLATE", template.getName()));
		setIcon(isNew ? Icon.NEW_DOCUMENT: Icon.PENCIL);
		setDescription("MSG_SAVE_AS_TEMPLATE", 700);

		TextField nameField = createTextField(template.getName(), 300, true);
		watchChanges(nameField);

		// Setup options
		CheckBox includeTheme = createCheckBox("LBL_TPL_INCLUDE_THEME", true);
		CheckBox includeBarSize = createCheckBox("LBL_TPL_INCLUDE_BAR_SIZE", false);
		CheckBox includeBarType = createCheckBox("LBL_TPL_INCLUDE_BAR_TYPE", false);
		CheckBox includeBarScheme = createCheckBox("LBL_TPL_INCLUDE_BAR_SCHEME", false);
		CheckBox includeExtData = createCheckBox("LBL_TPL_INCLUDE_EXT_DATA", false);
		CheckBox includeSemiLog = createCheckBox("LBL_TPL_INCLUDE_SEMI_LOG", false);
		CheckBox includeGroupStudies = createCheckBox("LBL_TPL_INCLUDE_GROUP_STUDIES", false);
		CheckBox includeLabels = createCheckBox("LBL_TPL_INCLUDE_LABELS", false);
		// The initial state set here is always overwritten just below, according to
		// template.hasChartSettings.
		CheckBox includeChartSettings = createCheckBox("LBL_INCLUDE_CHART_SETTINGS", (chartPanel==null?false:!chartPanel.usesDefaultSettings()));
		includeChartSettings.setDisable(!allowChartSettings);

		if (!template.hasChartSettings()) includeChartSettings.setSelected(false);
		else {
			includeChartSettings.setSelected(true);
			try {
				// An option counts as included when the template stores a non-null value for it,
				// e.g. a null bar size leaves that box unchecked. The theme box covers both the
				// chart and the bar theme ids.
				includeTheme.setSelected(template.getChartThemeId() != null || template.getBarThemeId() != null);
				includeBarSize.setSelected(template.getBarSize() != null);
				includeBarType.setSelected(template.getBarType() != null);
				includeBarScheme.setSelected(template.getBarScheme() != null);
				includeExtData.setSelected(template.getExtendedData() != null);
				includeSemiLog.setSelected(template.getSemiLog() != null);
				includeGroupStudies.setSelected(template.getGroupStudies() != null);
				includeLabels.setSelected(template.getLabels() != null);

			} catch(Exception e) { e.printStackTrace(); }
		}

		// Column ids "name" and "settings" are the property names StudyTableRow answers in
		// getProperty and format.
		TableModel model = new TableModel(Utils.toList(new ColumnSpec("name", 250), new ColumnSpec("settings", 400)));
		table = new TableSelectionWidget<>(model,
				Utils.toList(new ColumnHeader("name", getString("LBL_STUDY_NAME"), 250), new ColumnHeader("settings", getString("LBL_SETTINGS"), 400)));
		table.setMultiSelect(true);
		table.setReorderable(true);
		table.getNode().setPrefHeight(300);
		// Must run after table is assigned, since refreshTable writes to it.
		refreshTable();

		// Setup toolbar
		ToolBarToggle addStudy = new ToolBarToggle();
		addStudy.setShowLabel(false);
		addStudy.setShowArrow(false);
		// A study built from the picked descriptor is kept only if its settings dialog is not
		// cancelled; it is then tagged with this template's id and appended last.
		addStudy.setOnStudyCreated(d->{
			PriceGraph graph = chartPanel == null ? null : chartPanel.getPriceGraph();
			StudyInstance inst = StudyFactory.createStudy(d, chartPanel);
			inst.initialize();
			StudySettingsDialog dlg = new StudySettingsDialog(inst, null, true);
			MWInstrument instr = graph == null ? null : graph.getDataSeries().getInstrument();
			// The offered inputs include the values exported by studies already in the list, so
			// the new study can take one as its input.
			dlg.setPlotInputs(instr, buildPlotInputs(instr));
			dlg.showAndWait();
			if (dlg.wasCancelled()) return;
			inst.setTemplateId(this.template.getId());
			studies.add(inst);
			refreshTable();
		});

		Button edit = createIconButton(Icon.PENCIL, e->{
			// updateButtons enables edit only with exactly one selected row. The study is edited
			// in place, and refreshing shows its new label in the settings column.
			StudyInstance inst = table.getSelectedRow().study;
			PriceGraph graph = chartPanel == null ? null : chartPanel.getPriceGraph();
			StudySettingsDialog dlg = new StudySettingsDialog(inst, null, false);
			MWInstrument instr = graph == null ? null : graph.getDataSeries().getInstrument();
			dlg.setPlotInputs(instr, buildPlotInputs(instr));
			dlg.showAndWait();
			if (dlg.wasCancelled()) return;
			refreshTable();
		});

		Button del = createIconButton(Icon.DELETE, e->{
			// Every selected row is removed from the working list before the table is rebuilt
			// once.
			for(StudyTableRow row : table.getSelectedRows()) {
				studies.remove(row.study);
			}
			refreshTable();
		});


		// Example: with 3 rows selected, edit is disabled and delete is enabled; with none
		// selected, both are disabled.
		Runnable updateButtons = ()->{
			int cnt = table.getSelectedItems().size();
			edit.setDisable(cnt != 1);
			del.setDisable(cnt == 0);
		};

		table.setOnSelectionChanged(()-> updateButtons.run());
		// Button.fire does nothing while the button is disabled, so a double click edits only when
		// exactly one row is selected.
		table.setOnDoubleClick((rown, row)->edit.fire());
		// Keep the study order in sync with the table order
		table.setOnReorder(()->{
			List<StudyInstance> selStudies = new ArrayList();
			// Rows are read in their new table order.
			for(StudyTableRow row : table.getRows()) selStudies.add(row.study);
			// The list is refilled in place, so the plot inputs bound to it see the new order too.
			studies.clear();
			studies.addAll(selStudies);
		});

		// now do layout
		GridPane grid = createGrid();
		int row = 0;
		grid.addRow(row++, includeTheme, includeBarSize, includeBarType, includeBarScheme);
		grid.addRow(row++, includeExtData, includeSemiLog, includeGroupStudies, includeLabels);
		List<Node> nodes =  new ArrayList();
		nodes.add(createRow(createLabel("LBL_TEMPLATE_NAME"), nameField));

		// A new template with no chart panel shows neither the chart-settings box nor its options.
		if (!isNew || chartPanel != null) Utils.addAll(nodes, includeChartSettings, createRow(createSpacer(20), grid));

		nodes.add(new ToolBar(addStudy, edit, del));
		nodes.add(table.getNode());
		setContent(createColumn(nodes));

		setOnUpdate(()->{
			// OK stays disabled while the name is empty, and the option boxes are enabled only
			// while include chart settings is checked.
			okButton.setDisable(Utils.isEmpty(nameField.getText()));
			updateButtons.run();
			boolean disable = !includeChartSettings.isSelected();
			includeTheme.setDisable(disable);
			includeBarSize.setDisable(disable);
			includeBarType.setDisable(disable);
			includeBarScheme.setDisable(disable);
			includeExtData.setDisable(disable);
			includeSemiLog.setDisable(disable);
			includeGroupStudies.setDisable(disable);
			includeLabels.setDisable(disable);
		});
		setFocusNode(nameField);

		// Events
		setButtons(new ButtonBase[] { createButton(isNew ? "BTN_ADD" : "BTN_UPDATE", true, e->{
			String tplName = Utils.trim(nameField.getText());
			SettingsTemplate other = ChartTemplateRegistry.getTemplateByName(tplName);
			// A different template already using this name needs confirmation; declining returns
			// and leaves the dialog open.
			if (other != null && other != template) {
				if (!confirm("TITLE_OVERWRITE_EXISTING_TEMPLATE", getString("MSG_OVERWRITE_EXISTING_TEMPLATE", tplName))) return;
			}

			template.setName(tplName);
			// Without a panel, or when chart settings are not allowed, the template's existing
			// chart settings are left as they were.
			if (chartPanel != null && allowChartSettings) {
				if (includeChartSettings.isSelected()) {
					ChartViewModel viewModel = chartPanel.getViewModel();
					// Each unchecked option stores null, which is how the constructor later reads
					// that option back as excluded.
					template.setChartThemeId(includeTheme.isSelected() ? viewModel.getChartTheme().getId() : null);
					template.setBarThemeId(includeTheme.isSelected() ? viewModel.getBarTheme().getId() : null);
					template.setBarSize(includeBarSize.isSelected() ? viewModel.getBarSize() : null);
					template.setBarType(includeBarType.isSelected() ? viewModel.getBarType() : null);
					template.setBarScheme(includeBarScheme.isSelected() ? viewModel.getSettings().getBarScheme() : null);
					template.setExtendedData(includeExtData.isSelected() ? viewModel.isExtendedData() : null);
					template.setSemiLog(includeSemiLog.isSelected() ? viewModel.isSemiLog() : null);
					template.setGroupStudies(includeGroupStudies.isSelected() ? viewModel.isGroupStudies() : null);

					if (includeLabels.isSelected()) {
						List<String> names = new ArrayList();
						// Labels are saved only by their descriptor names.
						for(SettingsDescriptor d : viewModel.getSettings().getLabels()) names.add(d.getName());
						template.setLabels(names);
					}
					else template.setLabels(null);
				}
				else template.clearChartSettings(); // clear the chart settings
			}

			template.setStudies(studies);
			try {
				// The same-named template is replaced by this one; otherwise this one is added or
				// updated. Any failure is printed and the dialog still closes.
				if (other != null && other != template) {
					ChartTemplateRegistry.replaceTemplate(template, other);
				}
				else ChartTemplateRegistry.addOrUpdate(template);
			} catch(Exception ex) { ex.printStackTrace(); }
			closeDialog(false);
		}),
				createCancelButton()
		});
	}

	/**
	 * Builds the inputs a study settings dialog can offer: the price inputs for the instrument,
	 * which may be null, then each exported value of each study in list order, all bound to the
	 * working list.
	 */
	List buildPlotInputs(MWInstrument instr) {
		List<PlotInput> inputs = new ArrayList();
		for(Enums.BarInput input : Enums.BarInput.getPriceInputs()) {
			PlotInput inp = new PlotInput(input, instr);
			inputs.add(inp);
		}
		for(StudyInstance si : studies) {
			for(ValueDescriptor value : StudyFactory.instantiate(si, null).getRuntimeDescriptor().getExportedValues()) {
				PlotInput inp = new PlotInput(si.getId(), value);
				inputs.add(inp);
			}
		}
		for(PlotInput p : inputs) p.setStudies(studies);
		return inputs;
	}

	void refreshTable() {
		List<StudyTableRow> rows = new ArrayList();
		for(StudyInstance si : studies) rows.add(new StudyTableRow(si));
		// Rows are rebuilt from studies in list order, so the table always shows the current order
		// of the list.
		table.setRows(rows);
	}
}
