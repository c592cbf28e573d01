/*
 * A DialogTask that builds a CommercialNagDialog on the UI display's root parent, using the trial
 * flag and preferences it was given.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BaseDialog;
import norterex.DialogParent;
import norterex.DialogTask;
import norterex.UiThread;

final class NagDialogFactory extends DialogTask {

	final boolean preview;
	final Preferences mode;

	NagDialogFactory(boolean preview, Preferences mode) {
		this.preview = preview;
		this.mode = mode;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog() {
		// The display's root parent becomes the owner of the new dialog.
		DialogParent parent = UiThread.getDisplay().getRootParent();
		CommercialNagDialog nagDialog = new CommercialNagDialog(preview, mode, parent, null);
		if (nagDialog == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return nagDialog;
	}
}
