/*
 * Reacts to a click on the application's dock icon by asking the UpdateManager's repository
 * controller to show the main view.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Display;

import norterex.DockIconHandler;

class DisplayTask extends DockIconHandler {

	final UpdateManager context;
	final NorteRexMain main;

	DisplayTask(final NorteRexMain main, final Display display, final UpdateManager context) {
		super(display);
		this.main = main;
		this.context = context;
	}

	@Override
	protected void onDockIconClick() {
		context.getRepositoryController().showMainView();
	}
}
