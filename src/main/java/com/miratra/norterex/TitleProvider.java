/*
 * A ReportSource that always reports itself selected and returns the description stored in the
 * dialog's preferences.
 */
package com.miratra.norterex;

import norterex.ReportSource;

class TitleProvider implements ReportSource {
	final CommercialNagDialog dialog;

	TitleProvider(CommercialNagDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean isSelected() {
		return true;
	}

	@Override
	public String getDescription() {
		return dialog.mode.getDescription();
	}
}
