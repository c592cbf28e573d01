package norterex;

class RefreshViewAction extends ViewBinding {
    final DiffSide2 diffSide;

    RefreshViewAction(DiffSide2 paramDiffSide2, DiffEditor... paramVarArgs) {
        super(paramVarArgs);
        this.diffSide = paramDiffSide2;
    }

    @Override
    protected void update() {
        this.diffSide.updateActions();
    }
}
