package com.melsanex.platform.ui.draw.figure.component.general;

/** The line drawings (line, extended, horizontal and vertical lines). */
public class LineComponent {
}
