/*
 * Notification warning that the detected GTK3 version is older than the recommended 3.20. It
 * points the user at workarounds and ends with a never-again link.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

class Gtk3VersionWarning extends Notification {

	final String gtkVersion;
	final NorteRexMain main;

	Gtk3VersionWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store, final String gtkVersion) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
		this.gtkVersion = gtkVersion;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// gtkVersion is concatenated here and dereferenced below with no "none" fallback, so this
		// class expects a non-null value.
		attributes.setLinkData("Following GTK3 version was detected: " + gtkVersion + ". Version 3.20+ is strongly recommended.");
		attributes.ensureTrailingNewlines(2);
		attributes.setLinkData("If you experience some strange GUI problems, please ");
		// Only a 3.x version gets the extra advice about the SWT_GTK3 line in norterex.sh.
		// "3.18.9" yields "please remove the leading # from line ... in norterex.sh or try to
		// switch to Adwaita theme.", while "2.24" yields just "please try to switch to Adwaita
		// theme."
		if (gtkVersion.startsWith("3.")) {
			attributes.setLinkData("remove the leading # from line");
			attributes.ensureTrailingNewlines(1);
			attributes.setLinkData("#export SWT_GTK3=0");
			attributes.ensureTrailingNewlines(1);
			attributes.setLinkData("in norterex.sh or ");
		}
		attributes.setLinkData("try to switch to Adwaita theme.");
		attributes.ensureTrailingNewlines(2);
		renderNeverAgain(attributes);
	}
}
