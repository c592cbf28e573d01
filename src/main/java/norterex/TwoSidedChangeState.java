/*
 * Save dialog offering Left and Right checkboxes and recording which ones were selected when the
 * user saves. The short constructor enables both options; the long one can disable either with a
 * reason. isLeftChanged and isRightChanged stay false until onSave runs, so they reflect the
 * choice only after a save.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TwoSidedChangeState extends SaveDialog {
	private final SaveOption leftSide;
	private final SaveOption rightSide;

	private boolean leftChanged;
	private boolean rightChanged;

	public TwoSidedChangeState(final boolean leftChecked, final boolean rightChecked, final boolean allowCancel, @NotNull final DialogParent parent) {
		this(leftChecked, true, null, rightChecked, true, null, allowCancel, parent);
	}

	public TwoSidedChangeState(final boolean leftChecked, final boolean leftEnabled, final String leftDisabledReason, final boolean rightChecked, final boolean rightEnabled, final String rightDisabledReason, final boolean allowCancel, @NotNull final DialogParent parent) {
		super(allowCancel, parent);
		leftSide = addOption("Left", leftChecked, leftEnabled, leftDisabledReason);
		rightSide = addOption("Right", rightChecked, rightEnabled, rightDisabledReason);
	}

	@Override
	protected void onSave() {
		// Snapshot taken at save time and read afterwards by MergeSidesCallback.
		leftChanged = leftSide.isSelected();
		rightChanged = rightSide.isSelected();
	}

	public boolean isLeftChanged() {
		return leftChanged;
	}

	public boolean isRightChanged() {
		return rightChanged;
	}
}
