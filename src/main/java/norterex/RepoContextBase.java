package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * ContextAction bound to a RepoContext.
 */
public abstract class RepoContextBase extends ContextAction {

    protected RepoContextBase(@NotNull RepoContext context) {
        super(context);
    }
}
