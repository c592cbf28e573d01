/*
 * Adds a tag to the single selected commit and is enabled whenever the model has exactly one
 * commit. Running it first checks that the repository is not empty, then sets a CreateTagCommand
 * for that commit's revision as the command host's runner. The Object overrides cast to
 * CommitSelectionModel and delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TagAddAction extends CommitActionBase {

    private final MercurialViewContext settings;

    public TagAddAction(@NotNull CommitSelectionModel model, @NotNull MercurialViewContext settings) {
        super(model);
        assert model != null;
        assert settings != null;

        this.settings = settings;

        register();
    }

    protected boolean isApplicable(@NotNull CommitSelectionModel model) {
        assert model != null;

        return model.getSingleCommit() != null;
    }

    protected void execute(@NotNull CommitSelectionModel model) {
        assert model != null;

        final LogEntry commit = Assertions.checkNotNull(model.getSingleCommit());
        final RepoState root = model.getRoot();
        // When the check fails, which it reports against the dialog parent, no command is set.
        if (!MercurialActionBase.checkRepositoryNotEmpty(root, this.settings.getDialogParent()))
            return;

        final CommandHost host = this.settings.getSettings();
        // setRunner hands the command to the host rather than executing it here.
        host.setRunner(new CreateTagCommand(root, "Add tag to selected revision", this.settings, host, commit.getRevision()));
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object model) {
        return isApplicable((CommitSelectionModel) model);
    }

    @Override
    protected void performOn(@NotNull Object model) {
        execute((CommitSelectionModel) model);
    }
}
