/*
 * Chooses and builds the dialog this task shows. The choice depends on whether a newer version is
 * available. createDialog first sets a flag in an array shared with whoever created the task, then
 * builds a CommitViewFactory from the license manager and BlameStore. If newVersionAvail is set,
 * it opens a VcsLocatorDialog with the workspace's hosting service and repositories. Otherwise it
 * asks the subscription license updater for its check dialog. Every collaborator comes in through
 * the constructor and is only read here.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppContext;
import norterex.BaseDialog;
import norterex.CommitViewFactory;
import norterex.DialogParent;
import norterex.DialogTask;
import norterex.InstallLayout;
import norterex.LicenseManager;
import norterex.LicenseStatus;
import norterex.SubscriptionLicenseUpdater;
import norterex.TaskContext;
import norterex.UiThread;
import norterex.VcsLocatorDialog;

class TransportTask
	extends DialogTask
{
	final NorteRexMain main;
	final LicenseManager licenseManager;
	final BlameStore commercialMode;
	/**
	 * A one-element array acts as a mutable flag that the creator keeps a reference to. Writing
	 * element 0 is how this task reports back, and the array must hold at least one element.
	 */
	final boolean preReposReady[];
	final boolean newVersionAvail;
	final InstallLayout installLayout;
	final Preferences prefs;
	final Workspace repositoryContext;
	final TaskContext taskContext;
	final AppContext appContext;
	final SubscriptionLicenseUpdater subscriptionLicenseUpdater;
	final LicenseStatus licenseStatus;

	TransportTask(NorteRexMain main, LicenseManager licenseManager, BlameStore commercialMode, boolean[] preReposReady, boolean newVersionAvail, InstallLayout installLayout, Preferences prefs, Workspace repositoryContext, TaskContext taskContext, AppContext appContext, SubscriptionLicenseUpdater subscriptionLicenseUpdater, LicenseStatus licenseStatus)
	{
		this.main = main;
		this.licenseManager = licenseManager;
		this.commercialMode = commercialMode;
		this.preReposReady = preReposReady;
		this.newVersionAvail = newVersionAvail;
		this.installLayout = installLayout;
		this.prefs = prefs;
		this.repositoryContext = repositoryContext;
		this.taskContext = taskContext;
		this.appContext = appContext;
		this.subscriptionLicenseUpdater = subscriptionLicenseUpdater;
		this.licenseStatus = licenseStatus;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog()
	{
		final BaseDialog local;
		final DialogParent localParent = UiThread.getDisplay().getRootParent();
		final CommitViewFactory ctx = new CommitViewFactory(this.licenseManager, this.commercialMode);
		// The flag is set before either dialog is constructed, so the creator sees it as true even
		// if construction below throws.
		this.preReposReady[0] = true;
		// newVersionAvail is fixed at construction, so each task instance always takes the same
		// branch.
		if (this.newVersionAvail)
		{
			local = new VcsLocatorDialog(ctx, this.installLayout, this.prefs, this.commercialMode, this.repositoryContext.getHostingService(), this.repositoryContext.getRepositories(), this.taskContext, this.appContext, this.subscriptionLicenseUpdater, localParent);
		}
		else
		{
			// The null argument is passed straight to createCheckTask; this task has no value to
			// supply for it.
			local = this.subscriptionLicenseUpdater.createCheckTask(this.licenseStatus, null, localParent);
		}
		// createCheckTask can return null. In that case this method throws IllegalStateException
		// rather than returning null from a @NotNull method.
		if (local == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return local;
	}
}
