/*
 * Dialog for choosing one commit for an external tool. createContent fills a single combo from the
 * given items, and onAffirmation stores the chosen item, which getSelection returns afterwards.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SelectToolCommitDialog extends ValidatedDialog {
	private final List items;
	private ObjectListField combo;
	private Titled selected;

	public SelectToolCommitDialog(@NotNull List items, @NotNull DialogParent parent) {
		super(268437600, "Select which ref/SHA to use",
				"Select the ref/SHA which should be passed to the external tool.", null, parent);

		this.items = items;

		setTitle("Select Commit");

		affirmativeAction().setName("Invoke");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite owner) {
		Composite panel = WidgetFactory.createOutlinedComposite(owner);
		// The combo only exists after createContent, so onAffirmation depends on content having
		// been built first.
		this.combo = new CommitSelectCombo(this, "Commit", panel);
		this.combo.setItems(this.items);
		this.combo.accept(this.layout);

		GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);

		layout.addColumnScaled();
		layout.addColumnPadding();
		// The grid has three columns: a scaled column, padding and a growing column.
		layout.addColumnGrow();

		// addRowFixed returns the new row's index, and the combo is placed in that row starting at
		// column 0.
		layout.placeItem(combo.getWidget(), layout.addRowFixed(), 0);

		if (panel == null) {
			throw new IllegalStateException();
		}

		return panel;
	}

	@Override
	protected void onAffirmation() {
		// Captured only on confirmation; getSelection throws until this has run with a non-null
		// selection.
		this.selected = (Titled) this.combo.getSelectedItem();

		super.onAffirmation();
	}

	@NotNull
	public Titled getSelection() {
		Titled selected = this.selected;

		if (selected == null) {
			throw new IllegalStateException();
		}

		return selected;
	}
}
