package com.melsanex.platform.ui.draw.figure.component.general;

/** The marker drawings (shapes, arrows and letter markers). */
public class MarkerComponent {
}
