/*
 * Adds one key handler to a table that copies the selected rows to the system clipboard as text
 * and swallows Enter. Each call to install adds another handler, so install should run once per
 * table. Each row becomes one line, its cells taken from every column of getColumns in order and
 * joined with tabs.
 */
package com.melsanex.common.ui.fx;

import java.util.StringJoiner;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * The table keys: the shortcut with C copies the selected rows as tab-separated text; Enter stays
 * with the table rather than pressing the window's default button.
 */
public class TableHelper
{
  private static final KeyCombination COPY = new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN);

  public void install(TableView table)
  {
    table.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
      // Consuming only marks the event; the handler goes on, and Enter never matches COPY, so
      // nothing is copied.
      if (e.getCode() == KeyCode.ENTER) e.consume();
      if (!COPY.match(e)) return;
      StringBuilder sb = new StringBuilder();
      // Rows come in selection order, and each line ends with a newline; an empty selection puts
      // an empty string on the clipboard.
      for (Object row : table.getSelectionModel().getSelectedItems())
      {
        StringJoiner j = new StringJoiner("\t");
        for (Object c : table.getColumns()) j.add(String.valueOf(((TableColumn) c).getCellData(row)));
        sb.append(j).append('\n');
      }
      ClipboardContent cc = new ClipboardContent();
      cc.putString(sb.toString());
      Clipboard.getSystemClipboard().setContent(cc);
    });
  }
}
