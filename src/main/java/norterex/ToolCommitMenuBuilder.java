package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit menu of a Git view: the standard commit menu plus one entry per external tool for the
 * selected refs. Extended by FileListCallback and ItemSelectionHandler.
 */
public abstract class ToolCommitMenuBuilder extends CommitMenuBuilder2 {

    private final RepoView selection;
    private final ToolActionFactory toolActions;

    protected ToolCommitMenuBuilder(boolean isAggregate, boolean isAdvanced, @NotNull RepoView selection, @NotNull ToolRegistry toolRegistry, @NotNull ViewActionContext actionContext, @NotNull RemoteCatalog remoteCatalog) {
        super(isAggregate, isAdvanced);
        this.selection = selection;
        this.toolActions = new ToolActionFactory(selection, toolRegistry, actionContext, remoteCatalog);
    }

    /**
     * Adds the tool entries for the selected refs; without a loaded repository none are added.
     */
    @Override
    protected void addSpecificItems(@Nullable List objs, @NotNull MenuAccessor menu) {
        GitRepoSnapshot repository = selection.getHead();
        if (repository != null) {
            toolActions.buildFromList(objs, repository, menu);
        }
    }

    /**
     * The standard menu has no trailing items; subclasses add theirs here.
     */
    @Override
    protected void addTrailingItems(@Nullable List objs, @NotNull MenuAccessor menu) {
    }

    /**
     * Unregisters the tool entries of the previous menu.
     */
    @Override
    public void reset() {
        toolActions.dispose();
    }
}
