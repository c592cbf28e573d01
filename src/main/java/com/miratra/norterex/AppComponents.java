package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppContext3;
import norterex.BugtrackerSettings;
import norterex.Cancellable;
import norterex.EventBus;
import norterex.FileActions;
import norterex.HostingProviders;
import norterex.ClientContext;
import norterex.Revision;
import norterex.RootSettingsSet;
import norterex.SuppressionStore;
import norterex.ToolRegistry;
import norterex.CredentialsXmlStore;
import norterex.UiContext;
import norterex.ViewHolder;

/**
 * The application-wide services the windows and their actions are built from: the event bus,
 * the stored settings, the repository list, the hosting and bug tracker configuration, and the
 * shared UI state.
 */
public interface AppComponents {

	@NotNull
	EventBus getEventBus();

	@NotNull
	RootSettingsSet getRootSettingsSet();

	@NotNull
	Revision getPushSettings();

	/** The configured hosting providers. */
	@NotNull
	HostingProviders getHostingProviders();

	@NotNull
	BugtrackerSettings getBugtrackerSettings();

	/** The list of known repositories. */
	@NotNull
	ClientContext getRepositories();

	@NotNull
	FileActions getSettingsServices();

	@NotNull
	Cancellable getUpdateServices();

	/** Remembers which confirmations the user asked not to see again. */
	SuppressionStore getSuppressionStore();

	UiContext getUiContext();

	ViewHolder getViewHolder();

	ActionProvider getKeyStrokeMappings();

	/** The application settings. */
	AppContext3 getApplicationSettings();

	/** The toolbars and filter configuration of the windows. */
	@NotNull
	AppSettings getUiConfig();

	/** The external tools. */
	@NotNull
	ToolRegistry getToolRegistry();

	/** The stored credentials. */
	@NotNull
	CredentialsXmlStore getCredentials();
}
