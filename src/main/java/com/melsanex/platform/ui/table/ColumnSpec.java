/*
 * A column's property name paired with its width.
 */
package com.melsanex.platform.ui.table;

public record ColumnSpec(String name, int width) {}
