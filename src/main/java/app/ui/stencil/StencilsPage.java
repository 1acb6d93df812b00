/*
 * Shows the stencil groups in a table with name, custom and visible columns and lets the user add,
 * edit, delete, reorder and hide them. The table holds clone() results of ComponentRegistry's
 * stencils. hasChanges compares the rows with the registry, and save hands them back, persists
 * them and fires COMPONENT_PANEL. Only custom groups can be edited or deleted, while any selection
 * can be moved or shown and hidden. Buttons, context menu, double-click and keys all check the
 * same rules, isSingleEditable and allSelectedEditable.
 */
package app.ui.stencil;

import preferences.SettingsContext;
import preferences.SettingsPage;

import com.melsanex.common.Enums;
import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.fx.TableHelper;
import com.melsanex.platform.common.ConfigNotifier;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import com.melsanex.platform.ui.draw6.component.StencilGroup;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class StencilsPage extends SettingsPage {

	private Button editButton, deleteButton, moveUpButton, moveDownButton;
	private TableView stencilTable;
	private StencilRegistry stencilRegistry;

	public StencilsPage(SettingsContext context, StencilRegistry stencilRegistry) {
		super(context, "TITLE_STENCILS", "MSG_STENCILS");
		this.stencilRegistry = stencilRegistry;
	}

	@Override
	protected void createContent() {
		TableConfig config = new TableConfig(
				createColumn("name", "LBL_STENCIL", 350),
				createColumn("custom", "LBL_CUSTOM", 150, 0),
				createColumn("visible", "LBL_VISIBLE", 100, 0));

		stencilTable = createTable(650, true);
		stencilTable.setTableMenuButtonVisible(false);

		GridPane.setVgrow(stencilTable, Priority.ALWAYS);

		config.configure(stencilTable);

		// Button states are recomputed on every selection change.
		stencilTable.getSelectionModel().selectedItemProperty().addListener((obs, old, val) -> {
			updateButtonStates();
		});

		stencilTable.setOnMouseClicked(e -> {
			if(e.getClickCount() == 2)
				editSelected();
		});

		stencilTable.setOnContextMenuRequested(e -> {
			List selected = stencilTable.getSelectionModel().getSelectedItems();
			if(Util.isEmpty(selected)) return;
			ContextMenu menu = new ContextMenu();
			// The menu is rebuilt on each request: Edit needs exactly one custom group, and Delete
			// needs every selected group to be custom.
			if(isSingleEditable())
				addMenuItem(menu, translate("LBL_EDIT"), ae -> editSelected());
			if(allSelectedEditable())
				addMenuItem(menu, translate("LBL_DELETE"), ae -> deleteSelected());
			addMenuItem(menu, translate("LBL_MOVE_UP"), ae -> UIUtil.moveRowsUp(stencilTable));
			addMenuItem(menu, translate("LBL_MOVE_DOWN"), ae -> UIUtil.moveRowsDown(stencilTable));
			// The toggle direction comes from the first selected group, and every selected group
			// is set to its opposite; with the first visible and the second hidden, both end
			// hidden.
			boolean visible = ((StencilGroup)selected.get(0)).isVisible();
			addMenuItem(menu, visible ? translate("LBL_HIDE") : translate("LBL_MAKE_VISIBLE"), ae -> {
				for(Object o : selected)
					((StencilGroup)o).setVisible(!visible);
				// Visibility changes the row objects in place rather than the items list, so the
				// table must be refreshed to redraw.
				stencilTable.refresh();
			});
			UIUtil.showContextMenu(menu, e);
		});

		new TableHelper().install(stencilTable);

		// Delete and Enter follow the same rules as the Delete and Edit buttons.
		stencilTable.setOnKeyReleased(e -> {
			if(UIUtil.isDeleteKey(e) && allSelectedEditable())
				deleteSelected();
			if(UIUtil.isKey(e, KeyCode.ENTER) && isSingleEditable())
				editSelected();
		});

		Button btn = createButton(Enums.Icon.PLUS, e -> {
			// New groups are marked custom so they can later be edited and deleted.
			StencilGroup sg = new StencilGroup();
			sg.setCustom(true);
			StencilEditDialog dialog = new StencilEditDialog(sg, stencilRegistry, true);
			dialog.showAndWait();
			// A cancelled dialog discards the new group; otherwise it is appended to the end of
			// the table.
			if(dialog.isCancelled()) return;
			stencilTable.getItems().add(sg);
		});

		editButton = createButton(Enums.Icon.PENCIL, e -> editSelected());
		deleteButton = createButton(Enums.Icon.DELETE, e -> deleteSelected());
		moveUpButton = createTipButton(Enums.Icon.ARROW_UP, "TIP_MOVE_SELECTED_UP", e -> UIUtil.moveRowsUp(stencilTable));
		moveDownButton = createTipButton(Enums.Icon.ARROW_DOWN, "TIP_MOVE_SELECTED_DOWN", e -> UIUtil.moveRowsDown(stencilTable));

		addNode(new ToolBar(btn, editButton, deleteButton, moveUpButton, moveDownButton));
		addNode(stencilTable);

		// Rows are the clone() results of the registry's stencils; they reach the registry only
		// through save().
		List list = new ArrayList();
		for(StencilGroup sg : ComponentRegistry.getStencils())
			list.add(sg.clone());
		stencilTable.getItems().setAll(list);
	}

	@Override
	protected boolean hasChanges() {
		return !Util.listsEqual(new ArrayList(stencilTable.getItems()), ComponentRegistry.getStencils());
	}

	@Override
	protected void save() {
		// Table order becomes registry order, and the change is persisted before listeners are
		// notified.
		ComponentRegistry.setStencils(new ArrayList(stencilTable.getItems()));
		ComponentRegistry.saveComponents();
		ConfigNotifier.fireChanged(com.melsanex.platform.common.Enums.ConfigOption.COMPONENT_PANEL);
	}

	private void editSelected() {
		List l = stencilTable.getSelectionModel().getSelectedItems();
		// Only the first selected group is opened, and only if it is custom, so double-clicking a
		// built-in group does nothing; the dialog edits it in place, hence the refresh.
		if(Util.isEmpty(l) || !((StencilGroup)l.get(0)).isCustom()) return;
		new StencilEditDialog((StencilGroup)l.get(0), stencilRegistry, false).showAndWait();
		stencilTable.refresh();
	}

	@Override
	public void updateButtonStates() {
		List selected = stencilTable.getSelectionModel().getSelectedItems();
		// The edit button follows the single-custom rule.
		editButton.setDisable(!isSingleEditable());
		deleteButton.setDisable(!allSelectedEditable());
		// Moving is allowed for any non-empty selection, built-in groups included.
		moveUpButton.setDisable(selected.size() == 0);
		moveDownButton.setDisable(selected.size() == 0);
	}

	private boolean isSingleEditable() {
		List selected = stencilTable.getSelectionModel().getSelectedItems();
		return selected.size() == 1 && ((StencilGroup)selected.get(0)).isCustom();
	}

	private boolean allSelectedEditable() {
		List selected = stencilTable.getSelectionModel().getSelectedItems();
		// An empty selection returns false, so Delete stays disabled when nothing is selected.
		if(Util.isEmpty(selected)) return false;
		for(Object item : selected) {
			StencilGroup sg = (StencilGroup)item;
			if(!sg.isCustom()) return false;
		}
		return true;
	}

	private void deleteSelected() {
		// The selection is snapshotted so the same groups are removed after the confirm dialog.
		List selected = new ArrayList(stencilTable.getSelectionModel().getSelectedItems());
		String name = "";
		for(Object item : selected) {
			StencilGroup sg = (StencilGroup)item;
			// Names are joined with commas, so groups "A" and "B" appear as "A,B" in the message.
			if(!Util.isBlank(name)) name += ",";
			name += sg.getName();
		}
		// Declining leaves the table untouched; confirmed removals affect only the table until
		// save runs.
		if(!confirm("TITLE_DELETE_STENCIL", translate("MSG_DELETE_STENCIL", name))) return;
		stencilTable.getItems().removeAll(selected);
	}
}
