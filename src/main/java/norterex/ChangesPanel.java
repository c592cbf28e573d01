/*
 * Supplies the pane header labels and the reload action for the view of a ChangesPreview. The
 * superclass constructor builds the panel, then create() calls the two control factories. Each
 * factory stores the new Label in its owner's leftLabel or rightLabel field, or returns null when
 * the owner hides labels. Reloading asks the owner's ComparePreview to set the last shown key
 * again.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Panel of a {@link ChangesPreview}, creating the pane labels of its owner.
 */
class ChangesPanel extends AbstractPanel {

	final ChangesPreview owner;

	ChangesPanel(	ChangesPreview owner, Composite parent, boolean hasInlineSupport,
					boolean hasNextButton, boolean hasNavigation, boolean separateLeft, boolean separateRight,
					boolean hasStatusBar, PaneHost formatter, PostChangeBehaviorHolder behavior,
					SettingsConsumer settingsConsumer) {
		super(parent, hasInlineSupport, hasNextButton, hasNavigation, separateLeft, separateRight, hasStatusBar,
				formatter, behavior, settingsConsumer);
		this.owner = owner;
		// After owner is set: create() calls createLeftControl and createRightControl, which read it.
		create(parent, hasNextButton, hasStatusBar, formatter, behavior, settingsConsumer);
	}

	@Override
	protected Control createLeftControl(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// When labelsVisible is false no label is created and the owner's label fields keep their
		// previous value.
		return owner.labelsVisible ? (owner.leftLabel = new Label(parent, SWT.NONE)) : null;
	}

	@Override
	protected Control createRightControl(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return owner.labelsVisible ? (owner.rightLabel = new Label(parent, SWT.NONE)) : null;
	}

	@Override
	public void reloadContent() {
		// Force is true, so setFile reloads even when the key equals the current file, and
		// PRESERVE keeps the scroll position.
		owner.owner.setFile(owner.shownKey, ScrollMode.PRESERVE, true);
	}

}
