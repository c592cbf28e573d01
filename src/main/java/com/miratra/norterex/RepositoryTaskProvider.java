/*
 * Dialog task that stores the values for a VersionExpiredDialog and builds a new dialog from them
 * each time createDialog is called, parented to the UI display's root parent.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BaseDialog;
import norterex.DialogTask;
import norterex.UiThread;

class RepositoryTaskProvider extends DialogTask {

	final String name;
	final String path;
	final String url;
	final boolean enabled;
	final String branch;
	final boolean[] options;
	final NorteRexMain main;

	RepositoryTaskProvider(final NorteRexMain main, final String url, final String name, final String p, final boolean enabled, final String branch, final boolean[] options) {
		this.main = main;
		this.url = url;
		this.name = name;
		this.path = p;
		this.enabled = enabled;
		this.branch = branch;
		// The options array is stored by reference, not copied.
		this.options = options;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog() {
		return new VersionExpiredDialog(url, name, path, enabled, branch, UiThread.getDisplay().getRootParent(), options);
	}
}
