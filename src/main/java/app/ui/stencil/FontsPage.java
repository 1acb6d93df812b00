/*
 * Builds a settings page for the window font icon size and four table or board fonts, each control
 * seeded with the current FontSettings value and writing the user's choice back through its setter
 * callback. Font controls also get a DefaultFonts value beside the current one. A final page
 * action announces a SYSTEM_FONTS configuration change.
 */
package app.ui.stencil;

import preferences.SettingsContext;
import preferences.SettingsPage;

import fonts.FontSettings;

import com.melsanex.platform.common.ConfigNotifier;
import com.melsanex.platform.common.DefaultFonts;
import com.melsanex.platform.common.Enums;

import java.awt.Font;

public class FontsPage extends SettingsPage {

	public FontsPage(SettingsContext context) {
		super(context, "TITLE_GENERAL_FONTS", "MSG_GENERAL_FONTS");
	}

	@Override
	protected void createContent() {
		// The choice offers every FontIconSize constant, and the callback casts the chosen value
		// back to that enum before storing it.
		addSetting("LBL_WINDOW_FONT_ICON_SIZE", createChoice(Enums.FontIconSize.values(), FontSettings.getWindowFontIconSize(), 
				o -> FontSettings.setWindowFontIconSize((Enums.FontIconSize)o)));

		addNode(createLabel("LBL_WATCH_LIST_FONT"), createFontControl(FontSettings.getWatchListFont(), DefaultFonts.getWatchListFont(), 
				o -> FontSettings.setWatchListFont((Font)o)));

		addNode(createLabel("LBL_WL_SECTION_FONT"), createFontControl(FontSettings.getWatchListSectionFont(), DefaultFonts.getWatchListSectionFont(), 
				o -> FontSettings.setWatchListSectionFont((Font)o)));

		addNode(createLabel("LBL_QUOTE_BOARD_FONT"), createFontControl(FontSettings.getQuoteBoardFont(), DefaultFonts.getQuoteBoardFont(), 
				o -> FontSettings.setQuoteBoardFont((Font)o)));

		addNode(createLabel("LBL_NEWS_TABLE_CELL_FONT"), createFontControl(FontSettings.getNewsTableCellFont(), DefaultFonts.getNewsTableCellFont(), 
				o -> FontSettings.setNewsTableCellFont((Font)o)));

		// One SYSTEM_FONTS change is fired for the whole page, since none of the setter callbacks
		// above fire it themselves.
		addAction(() -> ConfigNotifier.fireChanged(Enums.ConfigOption.SYSTEM_FONTS));
	}
}
