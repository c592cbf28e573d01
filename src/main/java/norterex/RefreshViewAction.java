/*
 * Refreshes the merge controller's action state whenever the focused view among the given editors
 * changes.
 */
package norterex;

class RefreshViewAction extends FocusedViewTracker {
    final MergeController diffSide;

    RefreshViewAction(MergeController paramDiffSide2, DiffEditor... paramVarArgs) {
        super(paramVarArgs);
        this.diffSide = paramDiffSide2;
    }

    @Override
    protected void onViewChanged() {
        this.diffSide.updateActions();
    }
}
