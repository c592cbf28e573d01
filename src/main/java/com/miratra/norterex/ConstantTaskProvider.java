/*
 * Supplies a dialog task whose createDialog hands back the one UpdateCheckDialog fixed at
 * construction, so each call returns that same instance.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BaseDialog;
import norterex.DialogTask;
import norterex.UpdateCheckDialog;

final class ConstantTaskProvider extends DialogTask {
	final UpdateCheckDialog task;

	ConstantTaskProvider(final UpdateCheckDialog task) {
		this.task = task;
	}

	@NotNull
	protected UpdateCheckDialog getTask() {
		return task;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog() {
		return getTask();
	}
}
