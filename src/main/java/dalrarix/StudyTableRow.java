package dalrarix;

import app.chart.render.StudyInstance;

import com.melsanex.common.Utils;
import com.melsanex.platform.databean.BasePropertyBean;

/**
 * Row model for a study in this table
 */
class StudyTableRow extends BasePropertyBean {
	StudyInstance study;
	StudyTableRow(StudyInstance study) { this.study = study; }

	String getName() { return study.getStudyInfo().getName(); }
	// Text between the first '(' and a trailing ')' of the study label; empty without a '('.
	String getSettings() {
		String n = study.getLabel();
		int idx = n.indexOf('(');
		if (idx < 0) return "";
		n = n.substring(idx+1);
		if (n.endsWith(")")) n = Utils.trimEnd(n, ')');
		return n;
	}

	@Override
	public Object getProperty(String name) {
		// Only the "name" and "settings" columns are served here. Other names fall through to the
		// base bean.
		switch(name) {
			case "name" -> { return getName(); }
			case "settings" -> { return getSettings(); }
			default -> { return super.getProperty(name);  }
		}
	}

	@Override
	public String format(String name) {
		switch(name) {
			case "name" -> { return getName(); }
			case "settings" -> { return getSettings(); }
			default -> { return super.format(name);  }
		}
	}
}
