package app.chartui;

import static com.melsanex.platform.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.premium_study.order_flow.tpo.TPOStudy;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.settings.ChartTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.GenericTemplate;
import com.melsanex.platform.ui.draw.settings.GenericTemplateRegistry;
import com.melsanex.platform.ui.draw.settings.SettingsTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class TemplatesTest {
	@Test
	void saveApplyRestartExportImport() throws Exception {
		ChartPanel panel = StudiesTest.chart();
		ChartViewModel vm = panel.getViewModel();
		onFx(() -> {
			ToolBarToggle.add(panel, TPOStudy.INFO);
			vm.getSettings().getStudies().get(0).getSettings().setValue("period", 60);
			vm.setBarType(BarType.OHLC);
			ApplyTemplateButton.add(ApplyTemplateButton.create("mine", panel));
			vm.setBarType(BarType.LINE);
			vm.setBarSize(BarSize.DAILY);
			panel.removeStudy(vm.getSettings().getStudies().get(0));
			return null;
		});
		ChartTemplateRegistry.loadTemplates(); // as at the next start
		SettingsTemplate t = ChartTemplateRegistry.getTemplateByName("mine");
		onFx(() -> { ApplyTemplateButton.apply(t, panel); return null; });
		assertEquals(BarType.OHLC, vm.getBarType());
		assertEquals(BarSize.minute(15), vm.getBarSize());
		assertEquals(60, vm.getSettings().getStudies().get(0).getSettings().getValue("period"));

		File dir = Files.createTempDirectory("export").toFile();
		ChartTemplateRegistry.saveTemplatesTo(dir);
		ChartTemplateRegistry.setTemplates(List.of());
		ApplyTemplateButton.importFile(new File(dir, "templates.json"));
		assertEquals(1, ChartTemplateRegistry.getTemplateByName("mine").getStudies().size());
	}

	@Test
	void replaceByIdThenByNameKeepsPlace() {
		SettingsTemplate a = new SettingsTemplate(Map.of("id", 1, "name", "a")), b = new SettingsTemplate(Map.of("id", 2, "name", "b"));
		ChartTemplateRegistry.setTemplates(List.of(a, b));
		SettingsTemplate sameId = new SettingsTemplate(Map.of("id", 1, "name", "x")), sameName = new SettingsTemplate(Map.of("id", 3, "name", "x"));
		ChartTemplateRegistry.addOrUpdate(sameId);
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
		GenericTemplateRegistry.update(a);
		assertEquals(List.of(b, a), GenericTemplateRegistry.getTemplatesByType("line"));
	}
}
