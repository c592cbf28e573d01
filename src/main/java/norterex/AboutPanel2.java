/*
 * Supplies the about panel's content: the splash logo, a one-line license summary, third-party
 * credit lines, and a license section drawn by AddOnAboutPanel with a register-license action. The
 * base AboutPanel receives the license and the shared date format at construction and calls the
 * overridden hooks.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AboutPanel2
	extends AboutPanel
{
	private final ReviewLicense reviewLicense;
	private final TrialState trialState;
	private final UiAction licenseAction;


	public AboutPanel2(
		final @Nullable Runnable updateTask,
		final @NotNull InstallLayout settings,
		final @NotNull ReviewLicense reviewLicense,
		final @NotNull TrialState trialState,
		final @NotNull TaskContext environment,
		final SubscriptionLicenseUpdater licenseSource,
		final Restarter licenseStore,
		final @NotNull DialogParent owner)
	{
		super(
			updateTask,
			settings,
			reviewLicense.getLicense(),
			environment,
			LicenseInfoPanel.dateFormat,
			owner);

		this.reviewLicense = reviewLicense;
		this.trialState = trialState;

		// Built once here and reused every time the license section is drawn.
		final var licenseAction = RegisterLicenseAction.create(licenseSource, licenseStore, owner);
		this.licenseAction = licenseAction;

		setTitle(AboutTexts.aboutMenuText());
	}

	@Override
	protected Image getLogo()
	{
		return Icons.getSplash();
	}

	@Override
	protected String getLicenseText(final License license, final DateFormat dateFormat)
	{
		final var builder = new StringBuilder();
		builder.append("License: ");
		// Branches are tried in order and the first match wins; when hasCompany, hasMaintenance
		// and isCancelled are all false, a non-null getCompany gives the non-commercial text,
		// otherwise Unlicensed followed by an evaluation note.
		if (license.hasCompany())
		{
			builder.append("Personalized Demo until ");
			builder.append(dateFormat.format(license.getMaintenanceEnd()));
		}
		else if (license.hasMaintenance())
		{
			builder.append("Demo until ");
			builder.append(dateFormat.format(license.getMaintenanceEnd()));
		}
		else if (license.isCancelled())
		{
			builder.append("Commercial (");
			// Example: 3 seats gives "License: Commercial (3 users)"; 1 or fewer gives "License:
			// Commercial (single user)".
			if (license.getSeats() > 1)
			{
				builder.append(license.getSeats());
				builder.append(" users");
			}
			else
			{
				builder.append("single user");
			}
			builder.append(")");
		}
		else if (license.getCompany() != null)
		{
			builder.append("Non-commercial license (single user)");
		}
		else
		{
			builder.append("Unlicensed");
			LicenseManager.appendEvaluationNote(license, this.trialState, builder);
		}

		return builder.toString();
	}

	@Override
	protected List<String> getLines()
	{
		final var entries = new ArrayList<String>();

		entries.add("Powered by:");

		// The first credit line is added only when Platform2.isMac reports true.
		if (Platform2.isMac())
		{
			entries.add("   IntelliJ IDEA (fsNotifier), \u00a9 by JetBrains s.r.o.");
		}

		entries.add("   JGit, \u00a9 by Robin Sample and others");
		entries.add("   JNA, \u00a9 by Casey Example");
		entries.add("   SWT, \u00a9 by eclipse.org");
		entries.add("   Trilead SSH, \u00a9 by Trilead AG");

		return entries;
	}

	@Override
	protected int[] hasChildShells()
	{
		// A new array is built on every call.
		return new int[]
			{
				16,
				1,
				15,
			};
	}

	@Override
	protected AppContext getLog()
	{
		return BuildInfo5.getInstance();
	}

	@Override
	protected void addLicenseSection(
		final License license,
		final DateFormat dateFormat,
		final Composite section)
	{
		// Reads the license and the review flag from reviewLicense rather than from the passed
		// parameters; false is forwarded as clearStates.
		new AddOnAboutPanel(
			this.reviewLicense.getLicense(),
			this.reviewLicense.isDistributedReviewsEnabled(),
			this.trialState,
			false)
			.createPanel(this.licenseAction, section);
	}
}
