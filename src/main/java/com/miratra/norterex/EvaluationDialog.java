/*
 * Builds a countdown dialog that thanks the user for evaluating, notes that commercial use needs a
 * purchased license, and adds a Purchase button that opens the stored URL. Static helpers compose
 * the heading and body text for the CountdownDialog constructor. The buttons are built afterwards,
 * with Purchase created ahead of the base class's buttons.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppLocations;
import norterex.ButtonBar;
import norterex.ButtonRole;
import norterex.CountdownDialog;
import norterex.DialogParent;
import norterex.IconLabel;
import norterex.MarkupParser;
import norterex.MnemonicAssigner;
import norterex.OpenUrlAction;
import norterex.ReadOnlyGuard;
import norterex.UrlMenuProvider;

final class EvaluationDialog extends CountdownDialog {

	private final String purchaseUrl;

	public EvaluationDialog(@NotNull String purchaseUrl, @Nullable String params, int displayName, @NotNull DialogParent label) {
		super(67616, IconLabel.INFO, AppLocations.getSecondaryPath() + " " + ReadOnlyGuard.checkNotNull("Evaluation", "评估"), displayName, getThankYouMessage(), buildMessage(params), ReadOnlyGuard.checkNotNull("Continue", "继续"), label);
		// Assigned before createButtons below, because the override reads purchaseUrl to build the
		// Purchase action.
		this.purchaseUrl = purchaseUrl;
		createButtons(new MarkupParser(false, false, false), new UrlMenuProvider());
	}

	private static @NotNull String getThankYouMessage() {
		return ReadOnlyGuard.checkNotNull("Thank you for evaluating " + AppLocations.getSecondaryPath() + "!",
			"感谢您评估" + AppLocations.getSecondaryPath() + "！");
	}

	private static @NotNull String buildMessage(@Nullable String params) {
		final StringBuilder sb = new StringBuilder();
		sb.append(ReadOnlyGuard.checkNotNull("Please note that for commercial use you have to purchase a license.",
			"请注意，对于商业用途，您必须购买许可证。"));
		// Null params leave just the license sentence; otherwise a blank line separates it from
		// the extra text.
		if (params != null) {
			sb.append("\n\n");
			sb.append(params);
		}
		return sb.toString();
	}

	@Override
	protected Button createButtons(@NotNull ButtonBar buyLabel, @NotNull MnemonicAssigner mnemonicAssigner) {
		// Created before calling super so it comes first, and it is this Purchase button, not one
		// from the base class, that is returned.
		final Button description = createButton(new OpenUrlAction(ReadOnlyGuard.checkNotNull("Purchase", "购买"), purchaseUrl, "Open Browser", getOwner()), ButtonRole.AFFIRMATION, buyLabel, mnemonicAssigner);
		super.createButtons(buyLabel, mnemonicAssigner);
		return description;
	}
}
