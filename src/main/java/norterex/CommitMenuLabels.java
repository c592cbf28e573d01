/*
 * Supplies the compare view's context-menu contents and labels for the commit file panel. Both
 * apply methods keep the base menu and then let the panel add its own items. Each label checks the
 * model's anchor type at call time. With the working tree anchored, right-pointing actions read as
 * discard and left-pointing ones as stage. With the index anchored, right-pointing actions read as
 * unstage and left-pointing ones fall back to the base label. Any other anchor uses the base
 * labels throughout.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMenuLabels extends ApplyActions {
	final CommitListPanel owner;

	CommitMenuLabels(CommitListPanel commitListPanel) {
		super();
		owner = commitListPanel;
	}

	@Override
	public void applyToRight(@NotNull AbstractPanel compareDialogV, int i, @Nullable Integer integer, @NotNull Menu menu, @NotNull MenuBuilder menuBuilder) {
		// The base entries are built first; the panel's items are added after them.
		super.applyToRight(compareDialogV, i, integer, menu, menuBuilder);
		owner.populateMenu(menuBuilder);
	}

	@Override
	public void applyToLeft(@NotNull AbstractPanel compareDialogV, int i, @Nullable Integer integer, @NotNull Menu menu, @NotNull MenuBuilder menuBuilder) {
		super.applyToLeft(compareDialogV, i, integer, menu, menuBuilder);
		owner.populateMenu(menuBuilder);
	}

	@Override
	public String getBlockToRightLabel() {
		if (isFirstMode()) {
			return StatusMessages.discardHunk();
		} else {
			// In index mode the hunk label says unstage like the other right-side labels.
			return isSecondMode() ? StatusMessages.unstageHunk() : super.getBlockToRightLabel();
		}
	}

	@Override
	public String getInnerlineToRightLabel() {
		if (isFirstMode()) {
			return StatusMessages.discardInnerLineChange();
		} else {
			return isSecondMode() ? StatusMessages.unstageInnerLineChange() : super.getInnerlineToRightLabel();
		}
	}

	@Override
	public String getLineToRightLabel() {
		if (isFirstMode()) {
			return StatusMessages.discardLine();
		} else {
			return isSecondMode() ? StatusMessages.unstageLine() : super.getLineToRightLabel();
		}
	}

	@Override
	public String getSelectionToRightLabel() {
		if (isFirstMode()) {
			return StatusMessages.discardSelection();
		} else {
			return isSecondMode() ? StatusMessages.unstageSelection() : super.getSelectionToRightLabel();
		}
	}

	@Override
	@Nullable
	public String getBlockToLeftLabel() {
		// Left-pointing labels have no index case, so when anchored on the index they use the base
		// label, which may be null.
		return isFirstMode() ? StatusMessages.stageHunk() : super.getBlockToLeftLabel();
	}

	@Override
	@Nullable
	public String getInnerlineToLeftLabel() {
		return isFirstMode() ? StatusMessages.stageInnerLineChange() : super.getInnerlineToLeftLabel();
	}

	@Override
	@Nullable
	public String getLineToLeftLabel() {
		return isFirstMode() ? StatusMessages.stageLine() : super.getLineToLeftLabel();
	}

	@Override
	@Nullable
	public String getSelectionToLeftLabel() {
		return isFirstMode() ? StatusMessages.stageSelection() : super.getSelectionToLeftLabel();
	}

	/**
	 * Both mode checks read the anchor afresh, so labels follow anchor changes without rebuilding
	 * this object.
	 */
	private boolean isFirstMode() {
		return owner.model.getAnchorType() == RevisionTarget.WORKING_TREE;
	}

	private boolean isSecondMode() {
		return owner.model.getAnchorType() == RevisionTarget.INDEX;
	}
}
