/*
 * Fills the macOS application menu. About opens the about dialog over the stored parent,
 * Preferences runs the given action without a widget, and extra entries are inserted from a given
 * index.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import norterex.ActionWidgets;
import norterex.ContactSupportFeedback;
import norterex.DialogParent;
import norterex.LicenseAction;
import norterex.MacApplicationMenu;
import norterex.OpenWebsiteAction;
import norterex.UiAction;

class RepositoryContextMenu extends MacApplicationMenu {

	final UpdateManager context;
	final DialogParent repository;
	final UiAction panel;
	final NorteRexMain main;

	RepositoryContextMenu(final NorteRexMain main, final UpdateManager context, final DialogParent repository, final UiAction panel) {
		this.main = main;
		this.context = context;
		this.repository = repository;
		this.panel = panel;
	}

	@Override
	protected void onAbout() {
		context.getAboutDialogOpener().show(repository);
	}

	@Override
	protected void onPreferences() {
		panel.performWithoutWidget();
	}

	@Override
	protected void addMenuItems(final Menu menu, final int startIndex) {
		// Items go at consecutive indices from startIndex: with 3, the separator lands at 3, the
		// website item at 4, the license item at 5 and the support item, when present, at 6.
		int i = startIndex;
		new MenuItem(menu, SWT.SEPARATOR, i++);
		ActionWidgets.createMenuItemAt(OpenWebsiteAction.create(repository), menu, i++);
		ActionWidgets.createMenuItemAt(LicenseAction.create(context.getInstallLayout(), repository), menu, i++);
		// ContactSupportFeedback.create can return null, and then the inserted block ends with the
		// license item.
		final UiAction yc = ContactSupportFeedback.create(context.getTaskContext(), repository);
		if (yc != null)
			ActionWidgets.createMenuItemAt(yc, menu, i);
	}
}
