package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * ContextAction bound to a RepoContext.
 */
public abstract class RepoContextBase extends ContextAction {

    protected RepoContextBase(@NotNull RepoContext context) {
        super(context);
    }

    /**
     * Whether the action works on the view's own selection rather than on the application as a
     * whole. Such an action outranks, by its weight, the actions of other views bound to the same
     * key.
     */
    protected boolean isContextDependent() {
        return false;
    }

    /**
     * Whether the action works on several selected items at once; it then counts as working on
     * the view's selection, like a context dependent one.
     */
    protected boolean allowsMultiple() {
        return false;
    }

    /**
     * Weight 1 for an action on the view's selection, so that the accelerator handler, which runs
     * the enabled action of greatest weight, prefers it; otherwise the default weight.
     */
    @Override
    protected int countFor(@NotNull Object context) {
        return isContextDependent() || allowsMultiple() ? 1 : super.countFor(context);
    }
}
