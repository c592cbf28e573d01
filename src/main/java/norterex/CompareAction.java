/*
 * Opens a compare for the file row currently selected in the model. The scheduler and holder given
 * at construction are passed to the compare launcher. The Object-typed overrides cast to
 * CommitSelectionModel and delegate to isApplicable and execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CompareAction extends CommitActionBase {

    private final TaskScheduler compareOptions;
    private final EdtHolder compareContext;
    private final SelectionCallback compareLauncher;

    public CompareAction(@NotNull CommitSelectionModel model, @NotNull SelectionCallback compareLauncher, @NotNull TaskScheduler compareOptions, @NotNull EdtHolder compareContext) {
        super(model);
        assert model != null;
        assert compareLauncher != null;
        assert compareOptions != null;
        assert compareContext != null;

        this.compareLauncher = compareLauncher;
        this.compareOptions = compareOptions;
        this.compareContext = compareContext;

        register();
    }

    protected boolean isApplicable(@NotNull CommitSelectionModel model) {
        assert model != null;

        // The action is enabled only while the file table has a selected row.
        return model.getCurrentFile() != null;
    }

    protected void execute(@NotNull CommitSelectionModel model) {
        assert model != null;

        final CommitRange range = Assertions.checkNotNull(model.getCurrentFile());
        final TextSource2 base = range.getBase();
        // The path pairs the model's root with the range's repository value, and the range's base
        // is the revision compared against.
        this.compareLauncher.onSelect(new RepoPath(model.getRoot(), range.getRepository()), base, this.compareOptions, this.compareContext);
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
