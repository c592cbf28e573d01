/*
 * Notification suggesting that redundant stored credentials be removed after the GitHub hosting
 * provider was switched to OAuth authentication. It offers a remind-later link and a never-again
 * link.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

class GitHubOAuthWarning extends Notification {

	final NorteRexMain main;

	GitHubOAuthWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		attributes.setLinkData("The GitHub Hosting Provider configuration has been set to OAuth authentication. It\'s recommended to get rid of redundant credentials from the Preferences, section Authentication.");
		attributes.ensureTrailingNewlines(2);
		renderRemindLater(attributes);
		renderSeparator(attributes);
		renderNeverAgain(attributes);
	}

	@Override
	protected void remindLater() {
		// Schedules the reminder with an argument of 1; how that number is interpreted is up to
		// scheduleReminder.
		scheduleReminder(1);
	}

	@Override
	public void createListener() {
		// Creating the listener schedules a reminder straight away, through the same path as the
		// remind-later link.
		remindLater();
	}
}
