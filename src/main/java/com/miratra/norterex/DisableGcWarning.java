/*
 * Notification that explains why Git's background garbage collection can cause trouble with a GUI
 * client, and offers to turn it off. render writes the explanation, a "disable" option link, a
 * separator and a never-again link. When the user picks the option, handleResponse rewrites the
 * user's global Git config through JGit so that gc.autoDetach is false. A load or save failure is
 * logged rather than rethrown.
 */
package com.miratra.norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;

import norterex.GitExecutable;
import norterex.Logger2;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.ItemObserver;
import norterex.GitRepositoryHandle;
import norterex.RepositoryRef;
import norterex.Severity2;
import norterex.TextAttributes;

class DisableGcWarning extends Notification {

	/**
	 * Holds the same response id that render passes to renderOption and that handleResponse
	 * compares against.
	 */
	private final String option = "disable";

	final AppSettings2 repository;
	final Logger2 log;
	final NorteRexMain main;

	DisableGcWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store, final AppSettings2 repository, final Logger2 log) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
		this.repository = repository;
		this.log = log;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		attributes.setLinkData("Git\'s garbage collection is (by default) configured to run in background (gc.autoDetach) in your .gitconfig. This configuration is appropriate for command line client, but may cause troubles in combinations with GUI clients like NorteRex.");
		attributes.ensureTrailingNewlines(2);
		renderOption("Disable Background GC", "disable", attributes);
		renderSeparator(attributes);
		renderNeverAgain(attributes);
	}

	@Override
	public void handleResponse(@NotNull final String response) {
		if (response == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if ("disable".equals(response)) {
			try {
				// The global config is located through a file-system object built from the Git
				// executable set in the application settings.
				final FileBasedConfig config = GitRepositoryHandle.loadGlobalConfig(GitExecutable.createFs(repository.getSettings().getGitSettings().getGitExe()));
				// A null subsection writes the plain [gc] section, giving the key gc.autoDetach,
				// and the value is stored as the string "false".
				config.setString("gc", null, "autoDetach", "false");
				config.save();
			} catch (final IOException | ConfigInvalidException e) {
				log.error("error loading user config", e);
			}
		}
		// Runs for every response, including an unrecognized one or a failed save.
		setSelectable(true);
	}
}
