/*
 * Base for radio-style view actions that each stand for one state of a shared ViewOptions object;
 * the three factory methods pick which subclass to build. Each subclass supplies checkState, which
 * tells whether the target already has its state, and applyState, which puts the target into it.
 * updateSelection copies checkState into the selected flag, and runAction applies the state only
 * when it is not already current. The untyped isApplicableTo and performOn cast their argument to
 * RepoContext and route to those two methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractStateTask extends RepoContextBase {
    /**
     * The options object that checkState reads and applyState changes.
     */
    private final ViewOptions target;
    /**
     * The table whose nodes are refreshed after a state change.
     */
    private final RepositoryTreeTable callback;

    protected abstract boolean checkState(ViewOptions options);

    protected abstract void applyState(ViewOptions options);

    public static UiAction createSimple(ViewOptions options, RepoContext context, RepositoryTreeTable table) {
        return new SimpleStateTask(options, context, table);
    }

    public static UiAction createForward(ViewOptions options, RepoContext context, ConflictMergePanel compareOptions, RepositoryTreeTable table) {
        return new ForwardStateTask(options, context, table, compareOptions);
    }

    public static UiAction createBackward(ViewOptions options, RepoContext context, ConflictMergePanel compareOptions, RepositoryTreeTable table) {
        return new BackwardStateTask(options, context, table, compareOptions);
    }

    protected AbstractStateTask(ViewOptions target, RepoContext context, RepositoryTreeTable callback) {
        super(context);
        this.target = target;
        this.callback = callback;
        this.setSelectable(true);
        this.setRadioStyle(true);
        this.register();
    }

    /**
     * Returns true for any non-null context, so the action stays applicable; only its selected
     * flag follows checkState.
     */
    protected boolean updateSelection(@NotNull RepoContext context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.setSelected(this.checkState(this.target));
            return true;
        }
    }

    protected boolean isCheckable() {
        return false;
    }

    protected boolean isToggle() {
        return true;
    }

    protected void runAction(@NotNull RepoContext context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!this.checkState(this.target)) {
            this.applyState(this.target);
            // The selected flag is set directly rather than by calling checkState again.
            this.setSelected(true);
            // The table nodes are refreshed before the context, once the options have changed.
            this.callback.refreshNodes();
            context.refresh();
        }
    }

    protected boolean isApplicableTo(@NotNull Object selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.updateSelection((RepoContext) selectable);
        }
    }

    protected void performOn(@NotNull Object context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.runAction((RepoContext) context);
        }
    }
}
