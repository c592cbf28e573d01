package norterex;

class RefreshViewAction extends FocusedViewTracker {
    final DiffSide2 diffSide;

    RefreshViewAction(DiffSide2 paramDiffSide2, DiffEditor... paramVarArgs) {
        super(paramVarArgs);
        this.diffSide = paramDiffSide2;
    }

    @Override
    protected void onViewChanged() {
        this.diffSide.updateActions();
    }
}
