/*
 * Shows stored markup followed by remind-later and never-again choices. Any response starting with
 * "purchase" opens a purchase page in the browser, and other responses go to the Notification
 * handling.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BrowserLauncher;
import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.PurchaseLink;
import norterex.Severity2;
import norterex.StyledTextBuilder;
import norterex.TextAttributes;

class PurchaseNoticePage extends Notification {

	final BlameStore owner;
	final String label;

	PurchaseNoticePage(BlameStore owner, String target, String displayName, String label, Severity2 severity, NotificationGroup notificationGroup, boolean isDefaultParam, ItemObserver itemChangeObserver, String label2) {
		super(target, displayName, label, severity, notificationGroup, isDefaultParam, itemChangeObserver);
		this.owner = owner;
		// The last argument, not the label given to super, is the markup that render writes.
		this.label = label2;
	}

	@Override
	public void render(@NotNull TextAttributes text) {
		StyledTextBuilder.writeMarkup(label, text);
		text.setLinkData("\n\n");
		renderRemindLater(text);
		renderSeparator(text);
		renderNeverAgain(text);
	}

	@Override
	public void handleResponse(@NotNull String value) {
		if (value.startsWith("purchase")) {
			// The URL is built for the "notification" source and the owning store.
			BrowserLauncher.openUrl(PurchaseLink.buildPurchaseUrl("notification", owner));
		} else {
			super.handleResponse(value);
		}
	}

	@Override
	protected void remindLater() {
		scheduleReminder(7);
	}
}
