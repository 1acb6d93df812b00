/*
 * Tests chart settings templates from end to end: saving one from a chart, reloading the registry
 * as a new start would, applying, exporting and importing a file, the editor's overwrite question,
 * the registries' replacement order, older stored formats and input that fails to load. Tests that
 * need a chart get one from StudiesTest.chart. The templates live in static registries shared by
 * all tests, so each test sets or clears them first, and the failing-load test reloads the stored
 * templates when it ends.
 */
package app.chartui;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.databean.ChartSettingsV6;
import com.melsanex.platform.premium_study.order_flow.tpo.TPOStudy;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.ChartTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.GenericTemplate;
import com.melsanex.platform.ui.draw.settings.GenericTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.SettingsTemplate;

import dalrarix.TemplateEditorDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class TemplatesTest {
	@Test
	void saveApplyRestartExportImport() throws Exception {
		ChartPanel panel = StudiesTest.chart();
		ChartViewModel vm = panel.getViewModel();
		onFx(() -> {
			// Saves "mine" while the bar type is OHLC and the study period is 60, then changes the
			// bar type and bar size and removes the study, so applying the template afterwards has
			// to restore each of them.
			ToolBarToggle.add(panel, TPOStudy.INFO);
			vm.getSettings().getStudies().get(0).getSettings().setValue("period", 60);
			vm.setBarType(BarType.OHLC);
			ApplyTemplateButton.add(ApplyTemplateButton.create("mine", panel));
			vm.setBarType(BarType.LINE);
			vm.setBarSize(BarSize.DAILY);
			panel.removeStudy(vm.getSettings().getStudies().get(0));
			return null;
		});
		// Rereading the stored templates means the template applied below comes back from storage,
		// not from the in-memory object.
		ChartTemplateRegistry.loadTemplates(); // as at the next start
		SettingsTemplate t = ChartTemplateRegistry.getTemplateByName("mine");
		onFx(() -> { ApplyTemplateButton.apply(t, panel); return null; });
		assertEquals(BarType.OHLC, vm.getBarType());
		// Fifteen minutes comes back although DAILY was set after saving, so the template keeps
		// the bar size in effect when it was saved.
		assertEquals(BarSize.minute(15), vm.getBarSize());
		assertEquals(60, vm.getSettings().getStudies().get(0).getSettings().getValue("period"));

		File dir = Files.createTempDirectory("export").toFile();
		// Exports to templates.json in a temporary directory, empties the registry, then imports
		// that file; the template must come back with its one study.
		ChartTemplateRegistry.saveTemplatesTo(dir);
		ChartTemplateRegistry.setTemplates(List.of());
		ApplyTemplateButton.importFile(new File(dir, "templates.json"));
		assertEquals(1, ChartTemplateRegistry.getTemplateByName("mine").getStudies().size());
	}

	static <T> T find(Window w, Class<T> type, String text) {
		// When text is not null, only a Button with that text matches, so a non-Button type with a
		// text never matches and orElseThrow throws NoSuchElementException.
		return w.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast)
			.filter(n -> text == null || n instanceof Button b && text.equals(b.getText())).findFirst().orElseThrow();
	}

	// Overwrite question answered Cancel, then OK
	@Test
	void editorAsksBeforeOverwriting() throws Exception {
		ChartPanel panel = StudiesTest.chart();
		// An existing template named "same" with id 5, which the editor's new template will
		// collide with by name.
		SettingsTemplate old = new SettingsTemplate(Map.of("id", 5, "name", "same"));
		ChartTemplateRegistry.setTemplates(List.of(old));
		TemplateEditorDialog d = onFx(() -> {
			TemplateEditorDialog e = ApplyTemplateButton.edit(ApplyTemplateButton.create("", panel), panel);
			e.show();
			return e;
		});
		Button add = find(d, Button.class, "Add");
		// Add stays disabled while the name is empty and is enabled once a name is typed.
		assertTrue(add.isDisabled());
		onFx(() -> { find(d, TextField.class, null).setText("same"); return null; });
		assertFalse(add.isDisabled());
		for (ButtonType answer : List.of(ButtonType.CANCEL, ButtonType.OK)) {
			// fire is queued without waiting, so the test thread is free to find and answer the
			// overwrite question it opens.
			Platform.runLater(add::fire);
			waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
			onFx(() -> {
				// Iterates over a copy because firing the answer closes the question window, which
				// changes the live window list.
				for (Window w : List.copyOf(Window.getWindows())) if (w.getScene().getRoot() instanceof DialogPane p) ((Button) p.lookupButton(answer)).fire();
				return null;
			});
			waitFor(() -> Window.getWindows().stream().noneMatch(w -> w.getScene().getRoot() instanceof DialogPane));
			// Cancel leaves the old object in place; OK replaces it with a new template of the
			// same name.
			assertEquals(answer == ButtonType.OK, old != ChartTemplateRegistry.getTemplateByName("same"));
		}
		// Whichever answer was given, only one template named "same" remains.
		assertEquals(1, ChartTemplateRegistry.getTemplates().size());
	}

	@Test
	void replaceByIdThenByNameKeepsPlace() {
		SettingsTemplate a = new SettingsTemplate(Map.of("id", 1, "name", "a")), b = new SettingsTemplate(Map.of("id", 2, "name", "b"));
		ChartTemplateRegistry.setTemplates(List.of(a, b));
		SettingsTemplate sameId = new SettingsTemplate(Map.of("id", 1, "name", "x")), sameName = new SettingsTemplate(Map.of("id", 3, "name", "x"));
		ChartTemplateRegistry.addOrUpdate(sameId);
		// sameId replaces a by id at index 0, giving sameId, b; sameName has id 3 but its name x
		// matches sameId, so it replaces that entry in place, giving sameName, b, and id 1 is
		// gone.
		ChartTemplateRegistry.addOrUpdate(sameName);
		assertEquals(List.of(sameName, b), ChartTemplateRegistry.getTemplates());
		assertNull(ChartTemplateRegistry.getTemplateById(1));
	}

	@Test
	void genericTemplateUpdateMovesToEnd() {
		GenericTemplateRegistry.clear();
		GenericTemplate a = new GenericTemplate(Map.of("type", "line", "name", "a")), b = new GenericTemplate(Map.of("type", "line", "name", "b"));
		GenericTemplateRegistry.addOrReplace(a);
		GenericTemplateRegistry.addOrReplace(b);
		// Updating a moves it to the end, so a, b becomes b, a, unlike the in-place replacement of
		// ChartTemplateRegistry.
		GenericTemplateRegistry.update(a);
		assertEquals(List.of(b, a), GenericTemplateRegistry.getTemplatesByType("line"));
	}

	@Test
	void oldFormatTemplateImportedAndApplied() throws Exception {
		ChartPanel panel = StudiesTest.chart();
		File f = File.createTempFile("old", ".json");
		// An older format: unquoted keys, single quotes, the combined bar type HA_OHLC, a plain
		// number as the bar size, a semiLog flag, labels and a calendarDays option.
		Files.writeString(f.toPath(), "{name: 'old', barType: 'HA_OHLC', barSize: 60, semiLog: true, chartLabels: [{name: 'L1'}], calendarDays: true}");
		ApplyTemplateButton.importFile(f);
		onFx(() -> { ApplyTemplateButton.apply(ChartTemplateRegistry.getTemplateByName("old"), panel); return null; });
		// HA_OHLC yields the OHLC bar type, 60 is read as minutes, semiLog maps to SEMI_LOG, and
		// calendarDays ends up in the options map.
		assertEquals(BarType.OHLC, panel.getViewModel().getBarType());
		assertEquals(BarSize.minute(60), panel.getViewModel().getBarSize());
		assertEquals(YScaleType.SEMI_LOG, panel.getViewModel().getSettings().getYScaleType());
		assertEquals("L1", panel.getViewModel().getSettings().getLabels().getFirst().getName());
		assertEquals(true, panel.getViewModel().getSettings().getOptions().get("calendarDays"));
	}

	// A JSON object that is not a template, or plain text, is refused and adds nothing
	@Test
	void aStoredTemplateThatFailsToLoadLeavesTheOthers() throws Exception {
		File f = File.createTempFile("templates", ".json");
		// The second entry has a bar size that is not a number, so it fails to load while the
		// first must still load.
		Files.writeString(f.toPath(), "[{\"id\": 1, \"name\": \"good\"}, {\"id\": 2, \"name\": \"bad\", \"barSize\": \"x\"}]");
		ChartTemplateRegistry.loadTemplates(f);
		assertEquals("good", ((SettingsTemplate) ChartTemplateRegistry.getTemplates().getFirst()).getName());
		assertEquals(1, ChartTemplateRegistry.getTemplates().size());
		// Reloads the default stored templates so later tests do not see the ones read from this
		// file.
		ChartTemplateRegistry.loadTemplates();
	}

	@Test
	void nonTemplateFileRefused() throws Exception {
		for (String text : List.of("{\"toolGroups\": []}", "not json")) {
			File f = File.createTempFile("not", ".json");
			Files.writeString(f.toPath(), text);
			int n = ChartTemplateRegistry.getTemplates().size();
			// importFile returns false and the registry size stays the same for both inputs.
			assertFalse(ApplyTemplateButton.importFile(f));
			assertEquals(n, ChartTemplateRegistry.getTemplates().size());
		}
	}

	// Combined bar types split into a bar type and a data mode; no stored bar size or width leaves the defaults
	@Test
	void oldSettingsMigration() {
		// Each row holds the stored bar type, the expected BarType and the expected DataMode.
		for (String[] c : new String[][] { { "HA_OHLC", "OHLC", "HEIKIN_ASHI" }, { "PERCENT_CHANGE", "LINE", "PERCENT_CHANGE" } }) {
			ChartSettingsV6 v6 = new ChartSettingsV6();
			// Only barType is given, so bar size and spacing come from the defaults checked below.
			v6.fromJSON(new JSONObject().put("barType", c[0]));
			v6.migrate();
			ChartSettings cs = new ChartSettings();
			v6.toV7(cs);
			assertEquals(BarType.valueOf(c[1]), cs.getBarType());
			assertEquals(DataMode.valueOf(c[2]), cs.getDataMode());
			assertEquals(BarSize.minute(15), cs.getBarSize());
			assertEquals(6, cs.getSpacing());
		}
	}
}
