package norterex;

import org.jetbrains.annotations.NotNull;

final class SwitchHandler extends CommitActionBase {
    private final MercurialViewContext context;

    public SwitchHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
        // Goes through super because this class's own setLabel ignores every call.
        super.setLabel(ActionLabels.toLabel("Switch"));
    }

    // The label is fixed in the constructor and must not be replaced afterwards.
    @Override
    public void setLabel(String s) {}

    @Override
    protected boolean accepts(@NotNull CommitSelectionModel model) {
        return BranchSwitchPanel.isSwitchable(model.getMode());
    }

    @Override
    protected boolean isEnabled(@NotNull CommitSelectionModel model) {
        // Enablement follows hasLocalChanges, while visibility is decided separately by
        // isSwitchable.
        return BranchSwitchPanel.hasLocalChanges(model.getMode());
    }

    @Override
    protected void execute(@NotNull CommitSelectionModel model) {
        BranchSwitchPanel.switchBranch(model.getMode(), context.getSettings(), context.getBranchModel());
    }
}
