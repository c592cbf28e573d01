/*
 * Update-state store that always reports a check as required and answers the recency question by
 * testing whether a date lies within the license's maintenance period. It installs a downloaded
 * update into the installation directory. A cancellation and a damaged installation both give a
 * false result, the latter after an error dialog shown over the stored parent.
 */
package com.miratra.norterex;

import java.io.File;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import norterex.TaskCancelledException;
import norterex.Debug;
import norterex.Dialogs;
import norterex.DamagedInstallException;
import norterex.DialogParent;
import norterex.InstallationUpdater;
import norterex.License;
import norterex.LicenseManager;
import norterex.Bootloader;
import norterex.LoggerFactory;
import norterex.TaskContext;
import norterex.TextSink;
import norterex.UpdateStateStore;

final class UpgradeChecker implements UpdateStateStore {

	final License repository;
	final TaskContext config;
	final DialogParent parent;

	UpgradeChecker(final License repository, final TaskContext config, final DialogParent parent) {
		this.repository = repository;
		this.config = config;
		this.parent = parent;
	}

	@Override
	public boolean isCheckRequired() {
		return true;
	}

	@Override
	public boolean isRecentlyChecked(@NotNull final String s, @NotNull final Date recentDate) {
		if (s == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (recentDate == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		// The string argument is only null-checked; the answer depends on the license and the date
		// alone.
		return LicenseManager.isWithinMaintenance(repository, recentDate);
	}

	@Override
	public boolean recordUpdate(@NotNull final String newVersion, @NotNull final String updateUrl, final int length, @NotNull final TextSink out) {
		if (newVersion == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (updateUrl == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (out == null) {
			// The index in each message is the parameter's position, so out reports 3; length, an
			// int at position 2, needs no check.
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		final InstallationUpdater anewinstaller = new InstallationUpdater(config);
		try {
			if (false) throw (TaskCancelledException) null;
			// With the debug menu enabled, the update goes to a fixed local directory instead of
			// the installation root.
			final File file = Debug.isDebugMenuEnabled() ?
				new File("d:\\temp\\smartgit") : Bootloader.getInstallationRoot();
			anewinstaller.updateInstallation(file, length, updateUrl, out);
			return true;
		} catch (final TaskCancelledException cancelledexception) {
			LoggerFactory.getLogger("norterex.startup").warn(cancelledexception.getMessage());
			return false;
		} catch (final DamagedInstallException damagedexception) {
			LoggerFactory.getLogger("norterex.startup").error(damagedexception.getMessage(), damagedexception);
			Dialogs.showErrorSync("Upgrade", damagedexception.getMessage(), damagedexception.getDetails(), true, parent);
		}
		return false;
	}
}
