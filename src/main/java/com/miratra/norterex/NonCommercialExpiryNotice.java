/*
 * Shows a notice that this non-commercial build will stop working, and offers a download option.
 * render writes the message as mixed plain, italic and bold fragments, then an option whose
 * response key is "download". handleResponse acts only on that same key and opens the build's
 * download URL in a browser. Both methods read the license end date and download URL from the
 * BuildInfo5 given at construction.
 */
package com.miratra.norterex;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import norterex.AppLocations;
import norterex.BuildInfo5;
import norterex.BrowserLauncher;
import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;

class NonCommercialExpiryNotice
	extends Notification
{
	final BuildInfo5 buildInfo;
	final NorteRexMain main;

	NonCommercialExpiryNotice(final NorteRexMain main, String id, String title, String message, Severity2 severity, NotificationGroup group, boolean closable, ItemObserver observer, final BuildInfo5 buildInfo)
	{
		super(id, title, message, severity, group, closable, observer);
		this.main = main;
		this.buildInfo = buildInfo;
	}

	@Override
	public void render(@NotNull TextAttributes dws)
	{
		if (dws == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		dws.setLinkData("Otherwise for your ");
		dws.appendItalic("Non-Commercial License");
		dws.setLinkData(" this ");
		dws.setLinkData(AppLocations.getSecondaryPath());
		dws.setLinkData(" version will stop working on ");
		// The date is formatted in the US locale with the full month name and the day of the
		// month, with no year and no leading zero. The true argument is passed as given to
		// getLicenseEnd.
		dws.appendBold(new SimpleDateFormat("MMMM d", Locale.US).format(this.buildInfo.getLicenseEnd(true)));
		dws.setLinkData(".");
		// Two trailing newlines leave a blank line between the sentence and the option rendered
		// below it.
		dws.ensureTrailingNewlines(2);
		// The "download" response key must match the string that handleResponse checks.
		this.renderOption("Download new version", "download", dws);
	}

	@Override
	public void handleResponse(@NotNull String arg)
	{
		if (arg == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Any other response string is ignored, so the notice does nothing for it.
		if ("download".equals(arg))
		{
			BrowserLauncher.openUrl(this.buildInfo.getDownloadUrl());
		}
	}
}
