/*
 * Defines what every placeable component offers: an id, a display name, whether it is a user's
 * custom one, and a factory for its renderer on a graph context.
 */
package com.melsanex.platform.ui.draw6.component;

import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import com.melsanex.common.Enums;

import javafx.scene.Node;

import org.json.JSONObject;

/** A component that a tool places: its id, name and how its drawing is made. */
public abstract class ComponentData {
    public abstract String getId();

    public abstract String getName();

    public abstract boolean isCustom();

    /** The component's drawing with its default settings; settings, when given, override them. */
    public abstract ComponentRenderer create(GraphContext context, JSONObject settings);

    /** Every component is offered in the stencil editor. */
    public boolean isVisible() { return true; }

    /**
     * A subclass that has no icon of its own shows the shared no-icon graphic at 16 pixels.
     */
    public Node getIcon() { return Enums.Icon.NO_ICON.getGraphic(16); }
}
