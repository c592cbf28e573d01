/*
 * Holds one fixed set of menu and action objects behind the MercurialMarker and ProjectDataSource
 * interfaces. The constructor builds every object once, and each getter returns that same instance
 * on every call, so all callers share them. The Toggle is handed only to the MenuFactory.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CommitLogMenus;
import norterex.CompareActions;
import norterex.ConflictSolverMenus;
import norterex.FileMenuFactory;
import norterex.IndexEditorActions;
import norterex.MenuFactory;
import norterex.MercurialMarker;
import norterex.ProjectDataSource;
import norterex.Toggle;

public final class ServiceProvider implements MercurialMarker, ProjectDataSource {
	private final CompareActions store;
	/**
	 * The two ConflictSolverMenus differ only in the flag given at construction: factory gets
	 * false and cachedFactory gets true.
	 */
	private final ConflictSolverMenus factory;
	private final ConflictSolverMenus cachedFactory;
	private final IndexEditorActions pathFinder;
	private final FileMenuFactory clock;
	private final CommitLogMenus scheduler;
	private final MenuFactory resolver;

	public ServiceProvider(@NotNull final Toggle toggle) {
		this.store = new CompareActions();
		this.factory = new ConflictSolverMenus(false);
		this.cachedFactory = new ConflictSolverMenus(true);
		this.pathFinder = new IndexEditorActions();
		this.clock = new FileMenuFactory();
		this.resolver = new MenuFactory(toggle);
		this.scheduler = new CommitLogMenus();
	}

	@NotNull
	@Override
	public CompareActions getActions() {
		final CompareActions store = this.store;
		return store;
	}

	@NotNull
	@Override
	public ConflictSolverMenus createView(final boolean b) {
		// Passing true returns the instance built with true, and false the one built with false;
		// no new object is made per call.
		final ConflictSolverMenus conflictSolverMenus = b ? this.cachedFactory : this.factory;
		return conflictSolverMenus;
	}

	@NotNull
	@Override
	public IndexEditorActions getEditorActions() {
		final IndexEditorActions pathFinder = this.pathFinder;
		return pathFinder;
	}

	@NotNull
	@Override
	public CommitLogMenus getDataSource() {
		final CommitLogMenus scheduler = this.scheduler;
		return scheduler;
	}

	@NotNull
	@Override
	public MenuFactory getViewModel() {
		final MenuFactory resolver = this.resolver;
		return resolver;
	}

	@NotNull
	@Override
	public FileMenuFactory getMenuFactory() {
		final FileMenuFactory clock = this.clock;
		return clock;
	}


}
