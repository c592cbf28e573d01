/*
 * Answers editor dependency requests by reading the Workspace's fields and getters at each call,
 * holding nothing but the workspace itself.
 */
package com.miratra.norterex;

import norterex.EditorDependencies;
import norterex.EditorGroupManager;
import norterex.FileMenuFactory;
import norterex.FrameManager;
import norterex.KeyStrokeMapping;
import norterex.SearchStateProvider;
import norterex.TaskContext;

class ViewContextAdapter implements EditorDependencies {

	final Workspace owner;

	ViewContextAdapter(Workspace workspace) {
		owner = workspace;
	}

	@Override
	public FileMenuFactory getMenuFactory() {
		return owner.fileMenus.getMenuFactory();
	}

	@Override
	public KeyStrokeMapping getSettings() {
		return owner.session.getKeyStrokeMappings().getStashActions();
	}

	@Override
	public TaskContext getSessionState() {
		return owner.sessionContext.getTaskContext();
	}

	@Override
	public EditorGroupManager getEditorGroupManager() {
		// The workspace's viewState object serves both as the editor group manager and, in
		// getOptions, as the search state provider.
		return owner.viewState;
	}

	@Override
	public FrameManager getFrameManager() {
		return owner.getFrameContext().getFrameManager();
	}

	@Override
	public SearchStateProvider getOptions() {
		return owner.viewState;
	}
}
