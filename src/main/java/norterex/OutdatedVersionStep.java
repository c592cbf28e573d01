/*
 * License page variant that adds warnings when this build reports itself expired. On an expired
 * build, accepting an empty license first asks for confirmation, and its Continue Anyway choice
 * reaches the inherited acceptance through ContinueAction and continueAnyway. The non-commercial
 * dialog is replaced by a download prompt. Builds that are not expired keep the inherited
 * behaviour in both cases.
 */
package norterex;

import java.io.File;

import com.miratra.norterex.BlameStore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutdatedVersionStep extends LicenseAgreementPage {

	public OutdatedVersionStep(@NotNull String nextTitle, @NotNull InstallLayout layout, @NotNull LicenseStep step, int modalResult, @NotNull LicenseTextSource context, @NotNull DialogParent parentShell, @Nullable File program, @NotNull TrialState trialState, @NotNull BlameStore commercialMode) {
		// The message is built with the fixed "setup" context and the given commercialMode; the
		// two null arguments are passed as they stand.
		super(LicenseTexts2.getLicenseTypeTitle(), nextTitle, step, LicenseAction.getLicenseUrl(layout), parentShell, modalResult, context, program, trialState, BlameStore.buildMessage(null, null, "setup", commercialMode));
	}

	@Override
	protected void acceptEmptyLicense() {
		if (BuildInfo5.getInstance().isExpired(false)) {
			BrowserLinkDialog dialog = BrowserLinkDialog.createWarning(this.getTitle(), "Are you sure to evaluate this outdated " + AppLocations.getSecondaryPath() + " version?", "This version of " + AppLocations.getSecondaryPath() + " is outdated. Please consider to use the most recent version from [http://www.vendor.example www.vendor.example].", "Download New Version", BuildInfo5.getInstance().getDownloadUrl(), false, this.getWizard().getOwner());
			dialog.createButtons(new MarkupParser(), new UrlMenuProvider());
			dialog.setAffirmationText("Continue Anyway");
			dialog.setCancelText(DialogStrings.getCancel());
			// Cancelling accepts nothing, since only ContinueAction reaches the inherited method.
			dialog.show(new ContinueAction(this));
		} else {
			super.acceptEmptyLicense();
		}
	}

	// Runs the inherited behaviour without the outdated-version warning.
	void continueAnyway() {
		super.acceptEmptyLicense();
	}

	@Override
	protected void showNonCommercialDialog() {
		if (BuildInfo5.getInstance().isExpired(false)) {
			BrowserLinkDialog dialog = BrowserLinkDialog.createInfo(this.getTitle(), "Please install the most recent version of " + AppLocations.getSecondaryPath() + ".", "This version of " + AppLocations.getSecondaryPath() + " is outdated. Please get the most recent version from [http://www.vendor.example www.vendor.example].", "Download New Version", BuildInfo5.getInstance().getDownloadUrl(), false, this.getWizard().getOwner());
			dialog.createButtons(new MarkupParser(), new UrlMenuProvider());
			// OptionHandler.DUMMY gives the dialog no follow-up action, and the inherited
			// non-commercial dialog is not shown.
			dialog.show(OptionHandler.DUMMY);
		} else {
			super.showNonCommercialDialog();
		}
	}
}
