/*
 * Edits a stencil group's name and its ordered component list through two lists, with available
 * components on the left and selected ones on the right. The available list holds visible registry
 * components plus the StencilRegistry's custom components, minus those already selected, sorted by
 * name. The selected list resolves the group's ids in their stored order. Arrow buttons and
 * double-clicks move items between the lists, and up/down reorder the selected list. The group
 * itself is changed only in the OK handler, which writes back the trimmed name and the selected
 * ids in list order.
 */
package app.ui.stencil;

import app.chartui.BaseDialog;

import com.melsanex.common.Enums;
import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.ui.draw6.component.ComponentData;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import com.melsanex.platform.ui.draw6.component.CustomComponent;
import com.melsanex.platform.ui.draw6.component.StencilGroup;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class StencilEditDialog extends BaseDialog {

	private TextField nameField;
	private ListView availableList, selectedList;
	private Button addButton, removeButton, moveUpButton, moveDownButton;

	public StencilEditDialog(StencilGroup group, StencilRegistry registry, boolean addNew) {
		super(false);
		setTitle(translate(addNew ? "TITLE_NEW_STENCIL_DIALOG" : "TITLE_EDIT_STENCIL_DIALOG", group.getName()));
		setIcon(Enums.Icon.TOOLS);
		setMessage(addNew ? "MSG_NEW_STENCIL_DIALOG" : "MSG_EDIT_STENCIL_DIALOG", 700);
		setIcon(addNew ? Enums.Icon.PLUS : Enums.Icon.PENCIL);
		addButtons(createOkButton(), createCancelButton());

		nameField = createTextField(group.getName(), 250, true);
		availableList = createComponentList();
		selectedList = createComponentList();

		List<ComponentData> available = new ArrayList<>();
		for(ComponentData cd : ComponentRegistry.getAllComponents()) {
			// Hidden registry components are never offered.
			if(!cd.isVisible()) continue;
			available.add(cd);
		}
		for(CustomComponent cc : registry.getCustomComponents()) {
			// contains relies on ComponentData equality, so a custom component equal to one
			// already gathered is not added twice.
			if(!available.contains(cc))
				available.add(cc);
		}

		List<ComponentData> selected = new ArrayList<>();
		// Ids that resolve to nothing or to a hidden component are dropped here, so OK later saves
		// the group without them; ids [a, x, b] with x unknown become [a, b].
		for(String id : group.getComponentIds()) {
			ComponentData cd = ComponentRegistry.getComponent(id);
			// Ids not found in the registry may belong to custom components
			if(cd == null) {
				for(CustomComponent cc : registry.getCustomComponents()) {
					if(Util.isEqual(cc.getId(), id)) {
						cd = cc;
						break;
					}
				}				
			}
			if(cd != null && cd.isVisible()) selected.add(cd);
		}

		// Removing by equality keeps any component from showing in both lists at once.
		available.removeAll(selected);
		sortComponents(available);

		availableList.getItems().setAll(available);
		selectedList.getItems().setAll(selected);

		addButton = createIconButton(Enums.Icon.ARROW_RIGHT);
		removeButton = createIconButton(Enums.Icon.ARROW_LEFT);
		moveUpButton = createIconButton(Enums.Icon.ARROW_UP);
		moveDownButton = createIconButton(Enums.Icon.ARROW_DOWN);

		addButton.setOnAction(e -> {
			// The selection is copied first because removing items from the list changes the live
			// selected-items list.
			List<ComponentData> items = Util.toList(availableList.getSelectionModel().getSelectedItems());
			if(items.isEmpty()) return;
			availableList.getItems().removeAll(items);
			availableList.getSelectionModel().clearSelection();
			// An index above 0 inserts the moved items at that position; 0 or below appends them
			// to the end.
			int idx = UIUtil.getInsertionIndex(selectedList);
			if(idx > 0)
				selectedList.getItems().addAll(idx, items);
			else
				selectedList.getItems().addAll(items);
			selectedList.getSelectionModel().clearSelection();
			// Moved items are reselected and scrolled to in the target list so the user sees where
			// they landed.
			for(ComponentData cd : items)
				selectedList.getSelectionModel().select(cd);
			UIUtil.scrollTo(selectedList, items.get(0));
			updateButtons();
		});

		removeButton.setOnAction(e -> {
			List<ComponentData> items = Util.toList(selectedList.getSelectionModel().getSelectedItems());
			if(items.isEmpty()) return;
			selectedList.getItems().removeAll(items);
			selectedList.getSelectionModel().clearSelection();
			List<ComponentData> list = Util.toList(availableList.getItems());
			list.addAll(items);
			// Returned items are merged and re-sorted so the available list stays alphabetical,
			// while the selected list keeps the user's order.
			sortComponents(list);
			availableList.getItems().setAll(list);
			availableList.getSelectionModel().clearSelection();
			for(ComponentData cd : items)
				availableList.getSelectionModel().select(cd);				
			UIUtil.scrollTo(availableList, items.get(0));
			updateButtons();
		});

		moveUpButton.setOnAction(e -> {
			UIUtil.moveItemsUp(selectedList);
			updateButtons();
		});		  

		moveDownButton.setOnAction(e -> {
			UIUtil.moveItemsDown(selectedList);
			updateButtons();
		});		  

		// Double-clicks reuse the button handlers, including their empty-selection guard.
		setOnDoubleClick(availableList, e -> addButton.fire());
		setOnDoubleClick(selectedList, e -> removeButton.fire());

		GridPane pane = createGridPane();
		pane.addRow(0, createLabel("LBL_NAME"), nameField);

		VBox buttonVbox = createVBox(addButton, removeButton);
		buttonVbox.setAlignment(Pos.CENTER);

		VBox vbox = createVBox(moveUpButton, moveDownButton);
		vbox.setAlignment(Pos.CENTER);

		VBox.setVgrow(availableList, Priority.ALWAYS);
		VBox.setVgrow(selectedList, Priority.ALWAYS);

		VBox availableBox = createVBox(createLabel("LBL_AVAILABLE_COMPONENTS"), availableList);
		VBox selectedBox = createVBox(createLabel("LBL_SELECTED_COMPONENTS"), selectedList);

		HBox.setHgrow(availableBox, Priority.ALWAYS);
		HBox.setHgrow(selectedBox, Priority.ALWAYS);

		HBox hbox = createHBox(availableBox, buttonVbox, selectedBox, vbox);
		hbox.setAlignment(Pos.CENTER);
		hbox.setMaxWidth(Double.MAX_VALUE);
		VBox.setVgrow(hbox, Priority.ALWAYS);

		vbox = createVBox(hbox);
		vbox.setAlignment(Pos.CENTER);

		GridPane.setHgrow(vbox, Priority.ALWAYS);
		GridPane.setVgrow(vbox, Priority.ALWAYS);		
		// The lists area sits in row 1 under the name row and spans four columns.
		pane.add(vbox, 0, 1, 4, 1);

		setContent(pane);

		okButton.setOnAction(e -> {
			group.setName(Util.trim(nameField.getText()));

			List<String> list = new ArrayList<>();
			// The displayed order of the selected list becomes the group's component order.
			for(Object o : selectedList.getItems()) {
				ComponentData cd = (ComponentData)o;
				list.add(cd.getId());
			}
			group.setComponents(list);

			close(false);
		});

		requestFocus(nameField);
	}

	/**
	 * Sorting ignores case, so "Beta", "alpha", "Gamma" becomes "alpha", "Beta", "Gamma".
	 */
	private void sortComponents(List<ComponentData> list) {
		// Null entries sort first, the rest by name ignoring case
		list.sort((v1, v2) -> {
			if(v1 == null) return -1;
			if(v2 == null) return 1;
			return v1.getName().compareToIgnoreCase(v2.getName());
		});
	}

	/**
	 * Both lists are built alike: rows show the component's name and icon, and the list may widen
	 * without limit to fill its box.
	 */
	private ListView createComponentList() {
		ListView view = createListView(300, 400, true, o -> ((ComponentData)o).getName(), 
				o -> ((ComponentData)o).getIcon());
		view.setMaxWidth(Double.MAX_VALUE);
		return view;
	}
}
