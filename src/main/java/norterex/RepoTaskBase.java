package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the actions that work on the selection of a repository view: their state follows the
 * {@link StashViewModel} they are bound to.
 */
public abstract class RepoTaskBase extends ContextAction<StashViewModel> {

    protected RepoTaskBase(@NotNull StashViewModel selection) {
        super(selection);
    }
}
