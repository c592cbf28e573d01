/*
 * Text-only notification telling the user that submodule push behavior is now set in the
 * Repository settings, and that the warning goes away once the system property is removed. Like
 * EnvironmentWarning it renders no option, remind-later or never-again link, and it keeps no
 * reference to NorteRexMain.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

final class SubmodulePushWarning extends Notification {

	SubmodulePushWarning(final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store) {
		super(id, category, message, level, group, isTemporary, store);
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		attributes.setLinkData("You can now configure submodule push behavior in the Repository settings.");
		attributes.ensureTrailingNewlines(2);
		attributes.setLinkData("To get rid of this warning, remove the system property (it\'s most likely configured in your norterex.properties).");
	}
}
