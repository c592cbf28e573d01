package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Preferences panel for what happens after a change was taken in a compare or merge view: whether
 * the next change gets the focus.
 */
public final class ChangeBehaviorPanel
{

	private CheckboxField focusNextChangeCheckbox;

	public Control createPanel(Composite composite)
	{
		Composite container = WidgetFactory.createOutlinedComposite(composite);

		focusNextChangeCheckbox = new CheckboxField("After taking a change: focus the next change", container);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.placeEntry(focusNextChangeCheckbox, 0, 0);

		return container;
	}

	public void setLayoutData(MnemonicAssigner assigner)
	{
		focusNextChangeCheckbox.applyStyle(assigner);
	}

	public void applyBehavior(BehaviorHolder settings)
	{
		focusNextChangeCheckbox.setChecked(settings.getPostChangeBehavior() == PostChangeBehavior.FOCUS_NEXT_CHANGE);
	}

	public void syncBehavior(BehaviorHolder settings)
	{
		settings.setFocusNextChangeAfterTakingChange(focusNextChangeCheckbox.isChecked());
	}
}
