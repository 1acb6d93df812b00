/*
 * Tests of studies on a signed-in user's chart: an instrument overlay is added through the
 * chooser, edited and cancelled in the study editor, then removed, and a study is laid out and
 * drawn on a chart with no instrument. chart builds the window. dialog and find locate controls in
 * the open StudySettingsDialog, type reads the bar type of a study's first series, and
 * overlayShown scans a snapshot for the overlay's colour.
 */
package app.chartui;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chart.render.ChartComponent;
import app.chart.render.StudyInstance;
import app.chart.render.StudySettingsDialog;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.premium_study.order_flow.tpo.TPOStudy;
import com.melsanex.platform.sdk.common.Enums.PriceBarType;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.study.instrument.InstrumentGraph;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

public class StudiesTest {
	// A signed-in user's chart window in a scene
	public static ChartPanel chart() throws Exception {
		TestSupport.signIn("study" + System.nanoTime());
		ChartPanel panel = onFx(() -> {
			ChartContainer c = new ChartContainer();
			// The container goes into a scene that no stage ever shows.
			new Scene(c, 1000, 700);
			return c.getActiveChart().getGraph();
		});
		waitFor(() -> panel.getDataManager().getDataSeries() != null);
		return panel;
	}

	static StudySettingsDialog dialog() {
		return (StudySettingsDialog) Window.getWindows().stream().filter(w -> w instanceof StudySettingsDialog).findFirst().orElseThrow();
	}

	static <T extends Node> T find(Class<T> type, String text) {
		// With text null, the first node of the type is returned; otherwise only a button with
		// that exact text; none throws.
		return dialog().getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast)
			.filter(n -> text == null || n instanceof Button b && b.getText().equals(text)).findFirst().orElseThrow();
	}

	static PriceBarType type(StudyInstance s) {
		return s.getSeries().isEmpty() ? null : ((PriceBarInfo) s.getSeries().get(0).info()).getType();
	}

	// On the FX thread: the overlay's colour is painted somewhere on the chart
	static boolean overlayShown(ChartPanel panel) {
		PixelReader r = panel.getNode().snapshot(null, null).getPixelReader();
		// Every x and every second row of the top 600 are checked, against an exact ARGB value.
		for (int x = 0; x < 1000; x++)
			for (int y = 0; y < 600; y += 2)
				if (r.getArgb(x, y) == 0xffe67814) return true;
		return false;
	}

	@Test
	void instrumentOverlay() throws Exception {
		ChartPanel panel = chart();
		// chosen in the study chooser: added, and its settings open
		onFx(() -> { ToolBarToggle.add(panel, InstrumentGraph.INFO).show(); return null; });
		StudyInstance study = panel.getViewModel().getSettings().getStudies().get(0);
		// The symbol is typed in lower case; the overlay's name comes back upper case, as asserted
		// below.
		onFx(() -> { TextField f = find(TextField.class, null); f.setText("msft"); f.fireEvent(new ActionEvent()); return null; });
		waitFor(() -> panel.getOverlays().size() == 1 && !study.getSeries().isEmpty());
		assertEquals("MSFT", panel.getOverlays().get(0).getName());
		waitFor(() -> overlayShown(panel));
		onFx(() -> { find(Button.class, "OK").fire(); return null; });

		// the study editor lists it; a change shows while the dialog is open, Cancel puts it back
		StudyEditorButton editor = onFx(() -> new StudyEditorButton(new SimpleObjectProperty(panel)));
		// The showing handler is called by hand so the editor fills its items, then the first item
		// opens the study's settings.
		onFx(() -> { editor.getOnShowing().handle(null); editor.getItems().get(0).fire(); return null; });
		onFx(() -> { find(ComboBox.class, null).setValue(PriceBarType.LINE); return null; });
		waitFor(() -> type(study) == PriceBarType.LINE);
		onFx(() -> { find(Button.class, "Cancel").fire(); return null; });
		// Cancel restores the OHLC type the study had before.
		assertEquals(PriceBarType.OHLC, onFx(() -> type(study)));

		onFx(() -> { editor.getOnShowing().handle(null); editor.getItems().get(0).fire(); find(Button.class, "Remove").fire(); return null; });
		assertTrue(panel.getViewModel().getSettings().getStudies().isEmpty());
		assertTrue(panel.getOverlays().isEmpty());
		// Removing the study also clears its overlay and its component from the price graph.
		assertTrue(onFx(() -> panel.getPriceGraph().getDrawItems().stream().noneMatch(i -> i instanceof ChartComponent)));
	}

	@Test
	void studyOnChartWithNoBars() throws Exception {
		ChartPanel panel = chart();
		onFx(() -> { panel.getChartInstance().instrumentProperty().set(null); return null; });
		// Waits until the chart has dropped its data and finished loading, so the study is added
		// to a chart with no bars.
		waitFor(() -> panel.getDataManager().getDataSeries() == null && !panel.isLoading());
		TPOStudy study = new TPOStudy();
		List figures = onFx(() -> {
			panel.addStudy(study);
			ChartComponent c = (ChartComponent) panel.getPriceGraph().getDrawItems().stream().filter(i -> i instanceof ChartComponent).findFirst().get();
			c.layout();
			// Layout and drawing on a blank canvas must run without any bars and leave the study
			// with no figures.
			c.draw(new FXGraphics2D(new Canvas(100, 100).getGraphicsContext2D()));
			return study.figures;
		});
		assertTrue(figures.isEmpty());
	}
}
