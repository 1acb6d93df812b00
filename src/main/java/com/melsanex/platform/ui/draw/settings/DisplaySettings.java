/*
 * Passes its JSON straight to ViewOptions and adds nothing, so both types read the same data.
 */
package com.melsanex.platform.ui.draw.settings;

import org.json.JSONObject;

/** The view options under the name the price graph uses. */
public class DisplaySettings extends ViewOptions {
    public DisplaySettings(JSONObject data) {
        super(data);
    }
}
