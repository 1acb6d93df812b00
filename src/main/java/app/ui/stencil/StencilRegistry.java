/*
 * A component registry for stencils that adds nothing to the ComponentRegistry it extends.
 */
package app.ui.stencil;

import com.melsanex.platform.ui.draw6.component.ComponentRegistry;

public class StencilRegistry extends ComponentRegistry {
}
