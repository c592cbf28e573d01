/*
 * Notification that reports the detected GTK3 theme and GTK version, and suggests an SWT system
 * property as a workaround for GUI glitches. The advice names the VM options file held by
 * NorteRexMain. It adds a theme-switch hint only for themes outside the Adwaita and Ambiance
 * families, and ends with a never-again link.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.NullSafe;
import norterex.PathPrefixMap;
import norterex.Severity2;
import norterex.TextAttributes;

class Gtk3ThemeWarning extends Notification {

	final String theme;
	final String gtkVersion;
	final NorteRexMain main;

	Gtk3ThemeWarning(final NorteRexMain main, final String id, final String category, final String message, final Severity2 level, final NotificationGroup group, final boolean isTemporary, final ItemObserver store, final String theme, final String gtkVersion) {
		super(id, category, message, level, group, isTemporary, store);
		this.main = main;
		this.theme = theme;
		this.gtkVersion = gtkVersion;
	}

	@Override
	public void render(@NotNull final TextAttributes attributes) {
		if (attributes == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		attributes.setLinkData("Following GTK3 theme was detected: ");
		// A null theme or version is shown as "none" instead of "null".
		attributes.setLinkData(String.valueOf(NullSafe.firstNonNull(theme, "none")));
		attributes.setLinkData(" (GTK version: ");
		attributes.setLinkData(String.valueOf(NullSafe.firstNonNull(gtkVersion, "none")));
		attributes.setLinkData(").");
		attributes.ensureTrailingNewlines(2);
		attributes.setLinkData("If you experience some strange GUI problems, please try to add following line to ");
		// Spaces in the displayed path become non-breaking spaces, so the path is not wrapped
		// across lines at a space.
		attributes.setLinkData(PathPrefixMap.toDisplayPath(main.vmOptionsFile).replace(' ', '\u00a0'));
		attributes.setLinkData(":");
		attributes.ensureTrailingNewlines(2);
		attributes.setLinkData("org.eclipse.swt.internal.gtk.noThemingFixes=true");
		// Because && binds tighter than ||, this reads as theme == null || (not Adwaita && not
		// Ambiance). "Adwaita-dark" skips the hint, while a null theme or "Arc" shows it.
		if (theme == null || !theme.startsWith("Adwaita") && !theme.startsWith("Ambiance")) {
			attributes.ensureTrailingNewlines(2);
			attributes.setLinkData("If this does not help, please try to switch to Adwaita or Ambiance theme, e.g. by setting GTK_THEME in the norterex.sh launcher script.");
		}
		attributes.ensureTrailingNewlines(2);
		renderNeverAgain(attributes);
	}
}
