/*
 * Configures the license flow around one BlameStore: the purchase URL and the request builder both
 * come from it. The info panel is an about panel that flags whether the license includes the
 * review add-on.
 */
package norterex;

import com.miratra.norterex.BlameStore;
import org.jetbrains.annotations.NotNull;

public final class CommitViewFactory extends LicenseAction2 {
	@NotNull
	private final BlameStore repository;

	public CommitViewFactory(@NotNull LicenseManager licenseManager, @NotNull BlameStore commercialMode) {
		super(licenseManager, PurchaseLink.buildPurchaseUrl("", commercialMode));
		this.repository = commercialMode;
	}

	@Override
	public LicenseRequestFactory createRequestBuilder(LicenseManager licenseManager) {
		return new PurchaseLink(licenseManager, repository);
	}

	@Override
	@NotNull
	public LicenseInfoPanel createInfoPanel(License domain) {
		boolean hasReviewAddOn = ReviewLicense.hasReviewAddOn(domain);
		// Each info panel gets a new TrialState.
		AddOnAboutPanel panel = new AddOnAboutPanel(domain, hasReviewAddOn, new TrialState(), true);

		return panel;
	}
}
