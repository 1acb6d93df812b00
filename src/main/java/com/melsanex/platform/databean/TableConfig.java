/*
 * Holds a fixed column order and installs it on a table, replacing whatever columns the table had.
 */
package com.melsanex.platform.databean;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/** The columns of a table, in order. */
public class TableConfig
{
  private final TableColumn[] columns;

  public TableConfig(TableColumn... columns)
  {
    this.columns = columns;
  }

  public void configure(TableView table)
  {
    table.getColumns().setAll(columns);
  }
}
