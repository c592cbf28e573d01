package norterex;

import org.jetbrains.annotations.NotNull;

final class ConfiguredRebaseCommand extends AbstractRebaseCommand {

    final RangeLookup settings;
    final PageSource options;
    final DialogParent dialogParent;

    ConfiguredRebaseCommand(RepositoryRoot repository, TextSource2 firstCommit, BranchCallback callback, Boolean stopOnEmpty, RangeLookup settings, PageSource options, DialogParent dialogParent) {
        super(repository, firstCommit, callback, stopOnEmpty);
        this.settings = settings;
        this.options = options;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    protected RebaseTodoEditor createRebase(@NotNull OutputLineSink output, @NotNull ClientEnvironment environment) {
        return RebaseTodoEditor.create(environment, this.settings, this.options, output, this.dialogParent);
    }
}
