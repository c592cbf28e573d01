/*
 * Notification that lists temporary directories left over from a previous run, warns the user to
 * check them, and offers a recursive delete. Choosing it turns off selection and hands the list,
 * together with the cleanup task's trash context and registry, to NorteRexMain.scheduleMigration.
 */
package com.miratra.norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.NotificationGroup;
import norterex.Notification;
import norterex.Severity2;
import norterex.TextAttributes;

class TempDirWarning extends Notification {

	final List tempDirs;
	final TempDirCleanupTask cleanup;

	TempDirWarning(final TempDirCleanupTask cleanup, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store, final List tempDirs) {
		super(id, category, message, level, group, isTemporary, store);
		this.cleanup = cleanup;
		this.tempDirs = tempDirs;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The wording follows the list size: one path gives "directory", "it does not" and "it";
		// two or more give "directories", "they don't" and "them".
		attributes.setLinkData("Following temporary director" +
			(tempDirs.size() > 1 ? "ies" : "y") +
			" from a previous run might not have been removed properly:");
		attributes.ensureTrailingNewlines(1);
		for (final Iterator iterator = tempDirs.iterator(); iterator.hasNext(); ) {
			final String s = (String) iterator.next();
			attributes.ensureTrailingNewlines(1);
			// Each path goes on its own line with non-breaking spaces, so a path is not wrapped at
			// a space.
			attributes.setLinkData(s.replace(' ', '\u00a0'));
		}

		attributes.ensureTrailingNewlines(2);
		attributes.appendBold("Please verify that " +
			(tempDirs.size() > 1 ? "they don\'t" : "it does not") +
			" contain any important file before deleting " +
			(tempDirs.size() > 1 ? "them" : "it") +
			"!");
		attributes.ensureTrailingNewlines(2);
		renderOption("Delete recursively", "delete", attributes);
	}

	@Override
	public void handleResponse(@NotNull final String control) {
		if (control == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (!"delete".equals(control))
			return;
		// Other responses return without any change; on "delete", selection is turned off before
		// the list is scheduled.
		setSelectable(false);
		NorteRexMain.scheduleMigration(tempDirs, cleanup.trash, cleanup.tempDirs);
	}
}
