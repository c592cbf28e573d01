package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import norterex.Dialogs;
import norterex.UiThread;

/**
 * The application's own images: the splash screen shown while starting, and the icon of its
 * windows and of its tray entry. All are loaded on the UI thread and cached by the event queue.
 */
final class AboutSection2 {

	private static Set<Image> icons;

	private AboutSection2() {
	}

	@NotNull
	static Image getSplashImage() {
		return UiThread.getEventQueue().loadImage("/images/splash", false);
	}

	/**
	 * Makes the application icon the icon of every window and dialog opened from now on.
	 */
	static void initialize() {
		Dialogs.setIcons(new ArrayList<>(getTrayImage()));
	}

	/**
	 * The application icon, in the sizes available; the tray picks the size that fits.
	 */
	@NotNull
	static synchronized Set<Image> getTrayImage() {
		if (icons == null) {
			final Set<Image> loaded = new LinkedHashSet<>();
			loaded.add(UiThread.getEventQueue().loadImage("/images/git", true));
			icons = Collections.unmodifiableSet(loaded);
		}
		return icons;
	}
}
