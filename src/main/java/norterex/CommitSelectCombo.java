/*
 * Combo field for the single-commit dialog that labels each entry by its title and throws
 * IllegalStateException for an entry without one.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class CommitSelectCombo extends ObjectListField {
	final SelectToolCommitDialog dialog;

	CommitSelectCombo(SelectToolCommitDialog dialog, String label, Composite panel) {
		super(label, panel);

		this.dialog = dialog;
	}

	@NotNull
	protected String getLabel(@NotNull Titled object) {
		String label = object.getTitle();
		if (label == null) {
			throw new IllegalStateException();
		}

		return label;
	}

	@Override
	@NotNull
	protected String toLabel(@NotNull Object object) {
		// Every entry must be Titled; anything else fails on this cast before a label is produced.
		String label = getLabel((Titled) object);
		if (label == null) {
			throw new IllegalStateException();
		}

		return label;
	}
}
