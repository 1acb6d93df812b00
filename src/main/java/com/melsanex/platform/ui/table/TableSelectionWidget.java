/*
 * Wraps a JavaFX TableView whose columns come from the headers; each cell shows the row bean's
 * format of the header's name. The row factory gives each row handlers for double-clicks and for
 * drag-and-drop moves. A move passes the source row index as dragboard text, and a drag starts
 * only while reordering is on.
 */
package com.melsanex.platform.ui.table;

import com.melsanex.platform.databean.BasePropertyBean;

import java.util.List;
import java.util.function.BiConsumer;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.TransferMode;

/** A table of rows whose cells are their formatted properties; rows may be dragged to a new place. */
public class TableSelectionWidget<T extends BasePropertyBean>
{
  private final TableView<T> table = new TableView<>();
  private boolean reorderable;
  private Runnable onReorder;
  private BiConsumer<Integer, T> onDoubleClick;

  public TableSelectionWidget(TableModel model, List<ColumnHeader> headers)
  {
    for (ColumnHeader h : headers)
    {
      TableColumn<T, String> c = new TableColumn<>(h.label());
      c.setPrefWidth(h.width());
      c.setCellValueFactory(f -> new SimpleStringProperty(f.getValue().format(h.name())));
      table.getColumns().add(c);
    }
    table.setRowFactory(t -> {
      TableRow<T> row = new TableRow<>();
      row.setOnMouseClicked(e -> {
        // Only a double click on a filled row reaches the handler, which gets the row's index and
        // item.
        if (e.getClickCount() == 2 && !row.isEmpty() && onDoubleClick != null) onDoubleClick.accept(row.getIndex(), row.getItem());
      });
      row.setOnDragDetected(e -> {
        // A drag starts only from a filled row, and only while reordering is on.
        if (!reorderable || row.isEmpty()) return;
        ClipboardContent cc = new ClipboardContent();
        cc.putString("" + row.getIndex());
        row.startDragAndDrop(TransferMode.MOVE).setContent(cc);
      });
      row.setOnDragOver(e -> e.acceptTransferModes(TransferMode.MOVE));
      row.setOnDragDropped(e -> {
        // The item is removed before the target is worked out, so the indexes after it shift. In
        // rows A B C D, dragging A onto C first gives B C D, then inserts at index 2 to give B C A
        // D. A drop on an empty row appends.
        T item = table.getItems().remove(Integer.parseInt(e.getDragboard().getString()));
        int to = row.isEmpty() ? table.getItems().size() : Math.min(row.getIndex(), table.getItems().size());
        table.getItems().add(to, item);
        table.getSelectionModel().clearAndSelect(to);
        e.setDropCompleted(true);
        if (onReorder != null) onReorder.run();
      });
      return row;
    });
  }

  public TableView<T> getNode() { return table; }
  public void setMultiSelect(boolean multi) { table.getSelectionModel().setSelectionMode(multi ? SelectionMode.MULTIPLE : SelectionMode.SINGLE); }
  public void setReorderable(boolean flag) { reorderable = flag; }
  public void setRows(List<T> rows) { table.getItems().setAll(rows); }
  public List<T> getRows() { return table.getItems(); }
  public T getSelectedRow() { return table.getSelectionModel().getSelectedItem(); }
  /**
   * Returns a copy, which later selection changes do not affect.
   */
  public List<T> getSelectedRows() { return List.copyOf(table.getSelectionModel().getSelectedItems()); }
  public List<T> getSelectedItems() { return getSelectedRows(); }
  /**
   * Each call adds another listener, and the earlier ones stay.
   */
  public void setOnSelectionChanged(Runnable r) { table.getSelectionModel().getSelectedItems().addListener((javafx.collections.ListChangeListener<T>) c -> r.run()); }
  public void setOnDoubleClick(BiConsumer<Integer, T> handler) { onDoubleClick = handler; }
  public void setOnReorder(Runnable r) { onReorder = r; }
}
