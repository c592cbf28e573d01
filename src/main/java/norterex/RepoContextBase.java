package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * ItemFilter bound to a RepoContext.
 */
public abstract class RepoContextBase extends ItemFilter {

    protected RepoContextBase(@NotNull RepoContext context) {
        super(context);
    }
}
