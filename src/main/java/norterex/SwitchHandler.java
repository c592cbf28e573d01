package norterex;

import org.jetbrains.annotations.NotNull;

final class SwitchHandler extends CommitActionBase<CommitSelectionModel> {
    private final MercurialViewContext context;

    public SwitchHandler(@NotNull CommitSelectionModel model,
            @NotNull MercurialViewContext context) {
        super(model);
        this.context = context;
        register();
        // Goes through super because this class's own setName ignores every call.
        super.setName(ActionLabels.toLabel("Switch"));
    }

    // The label is fixed in the constructor and must not be replaced afterwards.
    @Override
    public void setName(String s) {}

    @Override
    protected boolean computeApplicable(@NotNull CommitSelectionModel model) {
        return HgSwitchAction.canSwitch(model.getMode());
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitSelectionModel model) {
        // Enablement follows hasLocalChanges, while visibility is decided separately by
        // isSwitchable.
        return HgSwitchAction.hasLocalChanges(model.getMode());
    }

    @Override
    protected void performOn(@NotNull CommitSelectionModel model) {
        HgSwitchAction.switchBranch(model.getMode(), context.getSettings(), context.getDialogParent());
    }
}
