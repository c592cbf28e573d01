/*
 * Informational notification saying that Git commands run with different environment variables
 * than a terminal session. It renders only text, with no option links, and asks the user to send
 * the output of printenv to support.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppLocations;
import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

class EnvironmentWarning extends Notification {

	final NorteRexMain main;

	EnvironmentWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		attributes.setLinkData("Git commands will be executed with different environment variables than from a Terminal.");
		attributes.ensureTrailingNewlines(2);
		// The product name and the support contact are read from AppLocations each time render
		// runs, so they match whatever AppLocations was initialized with.
		attributes.setLinkData("This might indicate a bug. Please contact the " + AppLocations.getSecondaryPath() + " support at " +
			AppLocations.getTertiaryPath() +
			" by providing the output of the \'printenv\' command. Thanks in advance.");
	}
}
