/*
 * Listens to the consent checkbox in trial builds and, on each change, updates the dialog's error
 * message from the checkbox state.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CheckableEditor;
import norterex.CheckboxField;
import norterex.EditorListener;

class PreviewNoticeListener implements EditorListener {

	final CheckboxField control;
	final CommercialNagDialog dialog;

	PreviewNoticeListener(CommercialNagDialog dialog, CheckboxField control) {
		this.dialog = dialog;
		this.control = control;
	}

	@Override
	public void editorChanged(@NotNull CheckableEditor event) {
		if (event == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// An unchecked box sets the required-consent message; a checked box passes null instead.
		dialog.setErrorMessage(control.isChecked() ? null : "Sending 'crash footprints' is required for preview builds, because their main purposes is to get as much as possible bugs reported and fixed before release.");
	}
}
