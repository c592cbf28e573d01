/*
 * A notification that offers to turn on background fetching of the open repositories. render
 * writes two explanatory paragraphs followed by the "Enable", remind-later and never-again
 * choices. handleResponse handles the "enable" key and passes every other key to the superclass.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.GitSettings;
import norterex.ItemObserver;
import norterex.TextAttributes;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;

class BlameFile extends Notification {

	/**
	 * The link key that render emits and handleResponse compares against; both must use the same
	 * value.
	 */
	private final String enableKey = "enable";
	final NorteRexMain context;
	final GitSettings settings;

	BlameFile(NorteRexMain context, String key, String msg, String title, Severity2 severity, NotificationGroup model, boolean hideIfZero, ItemObserver observer, GitSettings settings) {
		super(key, msg, title, severity, model, hideIfZero, observer);
		this.context = context;
		this.settings = settings;
	}

	@Override
	public void render(@NotNull final TextAttributes message) {
		if (message == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		message.setLinkData("When background fetching the currently open repository(s), the Journal will give you a great overview of " +
				"what's happening in your current branch.");
		message.ensureTrailingNewlines(2);
		message.setLinkData("Background fetching will only happen when NorteRex is idle, so you won't be disturbed.");
		message.ensureTrailingNewlines(2);


		renderOption("Enable", enableKey, message);
		renderSeparator(message);
		renderRemindLater(message);
		renderSeparator(message);
		renderNeverAgain(message);
	}

	@Override
	public void handleResponse(@NotNull final String key) {
		if (key == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		if (enableKey.equals(key)) {
			// Enables the setting and then calls setSelectable(true); any other key goes to the
			// superclass.
			settings.setBackgroundFetchOpen(true);
			setSelectable(true);
		} else {
			super.handleResponse(key);
		}
	}

	@Override
	protected void remindLater() {
		// Asks the base class to schedule the reminder, passing 7.
		scheduleReminder(7);
	}
}
