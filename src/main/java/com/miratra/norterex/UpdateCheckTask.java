package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.UpdateCheckDialog;

/**
 * Background thread of the start-up update check: it opens the prepared check dialog on the UI
 * thread and waits until the dialog is closed, so that start-up goes on meanwhile.
 */
final class UpdateCheckTask extends Thread {

	private final UpdateCheckDialog dialog;

	UpdateCheckTask(@NotNull UpdateCheckDialog dialog) {
		super("update-check");
		this.dialog = dialog;
		setDaemon(true);
	}

	@Override
	public void run() {
		new ConstantTaskProvider(dialog).getOption();
	}
}
