/*
 * A column: the property its cells format, its header label and its width.
 */
package com.melsanex.platform.ui.table;

public record ColumnHeader(String name, String label, int width) {}
