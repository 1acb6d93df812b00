/*
 * Listens for property changes on a settings object, copies them into the study model's settings,
 * then redraws through either a direct chart refresh or a panel update bracketed by a model
 * snapshot. The updating flag drops events while a change is in flight, including any raised
 * during the copy, until the deferred task clears it. Registration happens in the constructor, and
 * destroy removes it.
 */
package app.chart.render;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

import snapshot.ModelSnapshot;

import com.melsanex.common.ThreadUtil;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.sdk.common.Settings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SettingsListener implements Destroyable, PropertyChangeListener {
	final ChartContext owner;
	boolean updating;
	ChartPanel panel;
	StudyInstance model;
	Settings settings;

	SettingsListener(ChartContext ctx, ChartPanel panel, StudyInstance model, Settings settings) {
		this.owner = ctx;
		updating = false;
		this.panel = panel;
		this.model = model;
		this.settings = settings;
		settings.addPropertyChangeListener(this);
	}

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
		// Guards against re-entry; the flag is cleared in finally blocks on the deferred task, so
		// a failing refresh or endUpdate does not block later events.
		if (updating) return;
		updating = true;

		if (owner.isDirectUpdate()) {
			model.getSettings().update(this.settings);
			ThreadUtil.runLater(() -> {
				try {
					owner.getChart().getUpdater().refresh((ChartComponent)owner);
				} finally {
					updating = false;
				}
			});
		} else {
			panel.beginUpdate();

			// The snapshot is taken before the settings are copied, so the panel gets the model's
			// prior state to apply changes against.
			ModelSnapshot snap = new ModelSnapshot(model);
			model.getSettings().update(this.settings);

			panel.applyChanges(snap);
			ThreadUtil.runLater(() -> {
				try {
					panel.endUpdate();
				} finally {
					updating = false;
				}
			});
		}
	}

  @Override
  public void destroy() {
		settings.removePropertyChangeListener(this);
	}
}
