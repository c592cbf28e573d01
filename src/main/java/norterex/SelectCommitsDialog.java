/*
 * Dialog for choosing a From and a To commit for an external tool. createContent builds two combo
 * fields from the given lists plus a swap button, and onAffirmation stores both selections for
 * getFromItem and getToItem. The combo fields stay null until createContent runs, and
 * SwapCombosAction reads them through their package-visible fields.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SelectCommitsDialog extends ValidatedDialog {
	private final List fromItems;
	private final List toItems;
	ObjectListField fromCombo;
	ObjectListField toCombo;
	private Titled fromSelected;
	private Titled toSelected;

	public SelectCommitsDialog(@NotNull List fromItems, @NotNull List toItems, @NotNull DialogParent parent) {
		super(268437600, "Select which refs/SHAs to use",
				"Select the refs/SHAs which should be passed to the external tool.", null, parent);

		this.fromItems = fromItems;
		this.toItems = toItems;

		setTitle("Select Commits");

		affirmativeAction().setName("Invoke");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite owner) {
		Composite panel = WidgetFactory.createOutlinedComposite(owner);
		this.fromCombo = createCombo("From", this.fromItems, panel);
		this.toCombo = createCombo("To", this.toItems, panel);
		// The swap action keeps a reference to this dialog and reads fromCombo and toCombo when
		// pressed, so both must be assigned before the button is used.
		Button swapButton = ActionWidgets.createButton(new SwapCombosAction(this, "Swap", panel), panel);
		this.fromCombo.accept(this.layout);
		this.toCombo.accept(this.layout);

		this.layout.addButton(swapButton);

		// From here on the local grid helper shadows the inherited layout field, which was used
		// above for the combos and the button.
		GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);

		// The nine columns are scaled, padding, grow, padding, scaled, padding, grow, margin and
		// scaled, at indices 0 to 8; the placements below depend on these indices.
		layout.addColumnScaled();
		layout.addColumnPadding();

		ItemGroup leftGroup = new ItemGroup();

		// Both growing columns share leftGroup, which ties the sizing of the From and To areas
		// together.
		layout.addColumnGrow(0, leftGroup);
		layout.addColumnPadding();
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow(0, leftGroup);
		layout.addColumnMargin();
		layout.addColumnScaled();

		layout.addRowFixed();

		// From starts at column 0, To at column 4 and the swap button sits in column 8, so
		// inserting a column earlier shifts every placement.
		layout.placeItem(this.fromCombo.getWidget(), 0, 0);
		layout.placeItem(this.toCombo.getWidget(), 0, 4);
		layout.place(swapButton, 0, 8);

		if (panel == null) {
			throw new IllegalStateException();
		}

		return panel;
	}

	@Override
	protected void onAffirmation() {
		// Selections are captured only on confirmation; until then both getters throw.
		this.fromSelected = (Titled) this.fromCombo.getSelectedItem();
		this.toSelected = (Titled) this.toCombo.getSelectedItem();

		super.onAffirmation();
	}

	@NotNull
	public Titled getFromItem() {
		// Throws when the dialog was not confirmed or the From field had no selection.
		Titled selected = this.fromSelected;

		if (selected == null) {
			throw new IllegalStateException();
		}

		return selected;
	}

	@NotNull
	public Titled getToItem() {
		Titled selected = this.toSelected;

		if (selected == null) {
			throw new IllegalStateException();
		}

		return selected;
	}

	private ObjectListField createCombo(String label, List items, Composite panel) {
		// Both fields use CommitCombo, so every item must be Titled and carry a non-null title.
		ObjectListField combo = new CommitCombo(this, label, panel);
		combo.setItems(items);

		return combo;
	}
}
