/*
 * Dialog offering two radio choices, merge locally or on the server, each with a wrapped
 * explanatory label. Confirming it records the choice, which MergeDispatchAction reads through
 * getMode.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class MergeTypeDialog extends ValidatedDialog
{
	private RadioButtonField localRadio;
	private RadioButtonField serverRadio;
	/**
	 * Null until an affirmation finds a selected radio; getMode refuses to return it before then.
	 */
	private MergeLocation mode;

	public MergeTypeDialog(@NotNull WindowStateProvider param1WindowStateProvider, @NotNull DialogParent param1DialogParent)
	{
		super(268437616, "Merge a Pull Request", "Choose how to merge the selected Pull Request.", param1DialogParent);
		if (param1WindowStateProvider == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  setTitle(Messages.merge(BitbucketServerTerms.TERMS));
		affirmativeAction().setName(Messages.merge());
		// Window settings are stored under this key through the provider.
		setSettings("stasha.pullRequestMerge", 400, param1WindowStateProvider);
	}


	@Override
	@NotNull
	protected Control createContent(@NotNull Composite paramComposite) {
		if (paramComposite == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  Composite composite = WidgetFactory.createOutlinedComposite(paramComposite);
		SelectionGroup selectionGroup = new SelectionGroup();
		// Both radios share one SelectionGroup and are styled with the dialog's layout.
		this.localRadio = new RadioButtonField("Merge to Local Repository", selectionGroup, composite);
		this.serverRadio = new RadioButtonField("Merge on Bitbucket Server", selectionGroup, composite);
		this.localRadio.applyStyle(this.layout);
		this.serverRadio.applyStyle(this.layout);
		// The label wrap width scales with the display factor, so a factor of 2 gives 800.
		int width = 400 * DpiUtil.getDpiFactor(composite);
		// Each radio gets its own fixed row, and its description goes in a fixed row directly
		// below it.
		GridLayoutHelper gridLayoutHelper = GridLayoutHelper.createGrid(composite);
		gridLayoutHelper.addColumnSpacing();
		gridLayoutHelper.addColumnGrow();
		gridLayoutHelper.placeFull(this.localRadio.getControl(), gridLayoutHelper.addRowFixed(), 0, 1, 2, false, true, false, false);
		gridLayoutHelper.addColumnFixed();
		gridLayoutHelper.placeWithFlags(TextControls.createWrappedLabel("To locally check how a Pull Request integrates with the latest commits, choose this option.", UiThread.getEventQueue().getSmallFont(), width, composite), gridLayoutHelper
				.addRowFixed(), 1, false, true, false, false);
		// A section gap row separates the local option from the server option.
		gridLayoutHelper.addSectionGapRow();
		gridLayoutHelper.placeFull(this.serverRadio.getControl(), gridLayoutHelper.addRowFixed(), 0, 1, 2, false, true, false, false);
		gridLayoutHelper.addColumnFixed();
		gridLayoutHelper.placeWithFlags(TextControls.createWrappedLabel("If your are fine with the Pull Request changes, choose this option to perform the merge directly on the Bitbucket Server.", UiThread.getEventQueue().getSmallFont(), width, composite), gridLayoutHelper
				.addRowFixed(), 1, false, true, false, false);
		return composite;
	}

	@Override
	protected void onAffirmation() {
		// The local radio is checked first, so if both reported selected, LOCAL would win.
		if (this.localRadio.isSelected()) {
			this.mode = MergeLocation.LOCAL;
		} else if (this.serverRadio.isSelected()) {
			this.mode = MergeLocation.SERVER;
		} else {
			// With neither radio selected, the exception propagates and super.onAffirmation is not
			// reached, so mode stays unset.
			throw new RegistrationException();
		}
		super.onAffirmation();
	}

	@NotNull
	public MergeLocation getMode() {
		MergeLocation mergeMode2 = this.mode;
		// Calling this before a successful affirmation throws IllegalStateException instead of
		// returning null.
		if (mergeMode2 == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));  return mergeMode2;
	}
}
