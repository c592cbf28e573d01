/*
 * Adapts one Workspace to the many context interfaces that repository actions, views and sync code
 * ask for. It holds nothing but four references, and each method forwards to the workspace, its
 * components, the environment factory or the refresher given at construction. The components
 * object is captured once in the constructor as session. Methods that call owner.getComponents()
 * instead fetch it at call time, so the two paths read the same object only while the workspace
 * keeps returning it.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.RepositoryActionContext;
import norterex.ActionFactory;
import norterex.ActionSource;
import norterex.RepositoryContext;
import norterex.BugtrackerContext;
import norterex.Checkable;
import norterex.Collector;
import norterex.CompareLauncher2;
import norterex.CompareViewFactory;
import norterex.ContextProvider;
import norterex.Context;
import norterex.Changeset;
import norterex.DateFormatSource;
import norterex.EnvironmentFactory;
import norterex.GcSettings;
import norterex.HasChanges;
import norterex.Identified;
import norterex.IndexStore;
import norterex.ItemFactory;
import norterex.ManagedSettings;
import norterex.Refreshable2;
import norterex.Repository;
import norterex.RepositoryRoot;
import norterex.RemoteCatalog;
import norterex.RepositoryCache2;
import norterex.Revision;
import norterex.Settings;
import norterex.TaskContext;
import norterex.AutoStashSettings;
import norterex.StashSettingsProvider;
import norterex.SyncSettings;
import norterex.TrackingSettings;
import norterex.TreeContext;
import norterex.ViewProvider;

public final class RepositoryScope
	implements ContextProvider, RepositoryActionContext, ActionFactory, ViewProvider, SyncSettings, RepositoryContext, ItemFactory, StashSettingsProvider {
	private final AppComponents session;
	private final Workspace owner;
	private final EnvironmentFactory preferenceStore;
	private final Refreshable2 actionHandler;

	public RepositoryScope(@NotNull Workspace owner, @NotNull EnvironmentFactory preferenceStore, @NotNull Refreshable2 actionHandler) {
		this.owner = owner;
		this.preferenceStore = preferenceStore;
		session = owner.getComponents();
		this.actionHandler = actionHandler;
	}

	@Override
	public @NotNull DateFormatSource getRepositoryAccess() {
		return owner.getDateFormatSource();
	}

	@Override
	public @NotNull EnvironmentFactory getEnvironment() {
		return preferenceStore;
	}

	@Override
	public @NotNull TaskContext getTextSource() {
		return owner.getTaskContext();
	}

	@Override
	@NotNull
	public Collector createCollector(@NotNull RepositoryRoot repository) {
		// Per-repository lookup: the collector is the database cleanup settings of that
		// repository, while getOptions returns the application-wide cleanup options.
		return owner.getSettings(repository).getDatabaseCleanupSettings();
	}

	@Override
	public @NotNull GcSettings getOptions() {
		return session.getApplicationSettings().getRepositoryOptions().getCleanupOptions();
	}

	public @NotNull RepositoryCache2 openCache(@NotNull Changeset event, boolean trackFileChanges) {
		return owner.openCache(event, trackFileChanges);
	}

	@Override
	public @NotNull ActionSource createAction(@NotNull RepositoryRoot repository) {
		// Like createCollector, this looks up the repository's own settings, here returning its
		// merge settings as the action source.
		return owner.getSettings(repository).getMergeSettings();
	}

	@Override
	public @NotNull TreeContext createTreeContext(@Nullable RepositoryRoot repository) {
		// With no repository the workspace-wide push settings are used; otherwise those of that
		// repository's handle. Either way they are paired with the application repository options.
		final Revision revision = repository != null
			? owner.getRepositoryHandle(repository).getPushSettings()
			: owner.getComponents().getPushSettings();
		return new TreeContext(revision, session.getApplicationSettings().getRepositoryOptions());
	}

	@Override
	public @NotNull HasChanges getConfigAccess() {
		// getConfigAccess, getSyncFilter and getTrackingSettings all return the same repository
		// options object under different interface types.
		return owner.getComponents().getApplicationSettings().getRepositoryOptions();
	}

	@Override
	public @NotNull ManagedSettings getContext() {
		return session.getUiContext().getManagedSettings();
	}

	@Override
	public AutoStashSettings getSettings() {
		return owner.getComponents().getApplicationSettings().getRepositoryOptions().getStashOptions();
	}

	@Override
	public boolean isAskBeforeSync() {
		// Answered from the push-tags option of the repository options.
		return session.getApplicationSettings().getRepositoryOptions().isPushTags();
	}

	@Override
	public boolean isPushFirst() {
		return session.getApplicationSettings().getRepositoryOptions().isSyncPushBeforePull();
	}

	@Override
	public Checkable getSyncFilter() {
		return session.getApplicationSettings().getRepositoryOptions();
	}

	@Override
	public @NotNull TrackingSettings getTrackingSettings() {
		return owner.getComponents().getApplicationSettings().getRepositoryOptions();
	}

	@Override
	public @NotNull BugtrackerContext getOwner() {
		return owner;
	}

	@Override
	public Refreshable2 getRefresher() {
		return actionHandler;
	}

	public @NotNull Settings getRepositoryConfig() {
		return session.getUiContext().getStore();
	}

	public @NotNull CompareLauncher2 getCompareLauncher() {
		// These four getters return the one object from getRepositoryIndexes, typed as each
		// interface a caller needs.
		return owner.getRepositoryIndexes();
	}

	public @NotNull CompareViewFactory getCompareViewFactory() {
		return owner.getRepositoryIndexes();
	}

	public @NotNull RemoteCatalog getRemoteCatalog() {
		return owner.getRepositoryIndexes();
	}

	public @NotNull IndexStore getIndexStore() {
		return owner.getRepositoryIndexes();
	}

	@Override
	public @NotNull Identified create(@NotNull Changeset event, boolean trackFileChanges) {
		// Delegates to openCache so the ItemFactory path and direct callers get caches opened the
		// same way.
		return openCache(event, trackFileChanges);
	}
}
