/*
 * Extends the license info panel with an optional add-on row: after the base fields, when
 * showDistributedReview is set, it adds a fixed column and a fixed row and places a Distributed
 * Review field in column 0.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

public final class AddOnAboutPanel
	extends LicenseInfoPanel
{
	private final boolean showDistributedReview;

	public AddOnAboutPanel(
		final License license,
		final boolean showDistributedReview,
		final TrialState trialState,
		final boolean clearStates)
	{
		super(license, trialState, clearStates);
		this.showDistributedReview = showDistributedReview;
	}

	@Override
	protected void addExtraFields(
		final GridLayoutHelper helper,
		final License license,
		final Composite section)
	{
		super.addExtraFields(helper, license, section);

		if (this.showDistributedReview)
		{
			helper.addColumnFixed();

			final var value = createField("Add-on", "Distributed Review", section);
			helper.placeItem(value, helper.addRowFixed(), 0);
		}
	}

}
