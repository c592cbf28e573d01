/*
 * Asks the user for crash-report consent through a CrashFootprintOption form and stores the answer
 * in Preferences. shouldShow decides whether consent is already settled, and otherwise runs
 * NagDialogFactory, which builds this dialog and reports whether the user confirmed it. In trial
 * builds, passed in as preview, a PreviewNoticeListener keeps an error message showing while the
 * checkbox is unchecked, and onAffirmation stores only the beta flag.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import norterex.AppContext;
import norterex.BuildInfo5;
import norterex.CheckboxField;
import norterex.CrashFootprintOption;
import norterex.DialogParent;
import norterex.MenuStrings;
import norterex.MnemonicAssigner;
import norterex.OptionDialog;

final class CommercialNagDialog extends OptionDialog {

	private final CrashFootprintOption form;
	private final boolean preview;
	final Preferences mode;
	private AppContext context;

	/**
	 * Returns true without a dialog for a trial build whose beta sending is already on, or for a
	 * non-trial build that needs no consent; otherwise the dialog's confirmation result is
	 * returned.
	 */
	public static boolean shouldShow(Preferences pref) {
		boolean trial = BuildInfo5.getInstance().isTrial();
		if (trial) {
			if (pref.isSendStacktracesBeta()) {
				return true;
			}
		} else {
			if (!pref.isStacktraceConsentNeeded()) {
				return true;
			}
		}
		return new NagDialogFactory(trial, pref).wasConfirmed();
	}

	private CommercialNagDialog(boolean preview, Preferences pref, DialogParent parent) {
		super(2144, MenuStrings.getCrashReportingLabel(), MenuStrings.getCrashReportingHelp(), parent);
		this.preview = preview;
		this.mode = pref;
		this.form = new CrashFootprintOption("", MenuStrings.getCrashFootprintNote(), false);
		setContext(BuildInfo5.getInstance());
		// The cancel button is labeled "Exit".
		cancelAction().setName("Exit");
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		Control control = form.createControl(parent);
		// TitleProvider reads the form's description from the stored preferences.
		form.updateFrom(new TitleProvider(this));
		form.setup(MnemonicAssigner.create());

		if (preview) {
			final CheckboxField cb = form.getCheckbox();
			cb.addListener(new PreviewNoticeListener(this, cb));
		}

		if (control == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return control;
	}

	@Override
	protected void onAffirmation() {
		// Trial builds only switch the beta flag on; other builds copy every form setting into the
		// preferences before the base class handles the affirmation.
		if (preview) {
			mode.setSendStacktracesBeta(true);
		} else {
			form.copyTo(mode);
		}
		super.onAffirmation();
	}

	CommercialNagDialog(boolean preview, Preferences pref, DialogParent parent, NagDialogFactory factory) {
		this(preview, pref, parent);
	}

	/**
	 * Keeps the application whose build the dialog is shown for.
	 */
	private void setContext(@NotNull AppContext context) {
		this.context = context;
	}
}
