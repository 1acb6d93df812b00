/*
 * An ordered list of column specs, taken by TableSelectionWidget's constructor.
 */
package com.melsanex.platform.ui.table;

import java.util.List;

public record TableModel(List<ColumnSpec> columns) {}
