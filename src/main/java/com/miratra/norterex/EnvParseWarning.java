package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

/**
 * Tells that the environment of the user's login shell could not be read, so that Git runs with
 * the environment the application was started with.
 */
class EnvParseWarning extends Notification {

	final NorteRexMain main;

	EnvParseWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		attributes.setLinkData("Git is started with the environment of your login shell, but the output of the shell could not be parsed. "
				+ "Git now runs with the environment this application was started with, which may lack variables set in your shell profile, e.g. PATH entries.");
		attributes.ensureTrailingNewlines(2);
		renderNeverAgain(attributes);
	}
}
