/*
 * Filters repository tasks on a stash view: a task applies when the compare actions accept the
 * stash list items, and running it passes those same items to the actions' selection handler. The
 * constructor registers the task as soon as the filter is stored.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class ConflictFilter extends AbstractRepoTask {
    private final FileCompareActions filter;

    public ConflictFilter(StashViewModel viewModel, @NotNull FileCompareActions filter, ViewActionContext context) {
        super(viewModel, context);
        if (filter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.filter = filter;
            // register runs only after the filter field is set, so any later callback can use the
            // filter.
            this.register();
        }
    }

    @Override
    protected void performOn(@NotNull StashViewModel input) {
        // Rejects null input, then hands it on to applySelection.
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.applySelection(input);
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel input) {
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Applicability is decided only by matches, so a subclass that overrides matches
            // changes when this task is offered.
            return this.matches(input);
        }
    }

    protected boolean matches(@NotNull StashViewModel model) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The current stash list items decide the result through shouldCompare.
            return this.filter.shouldCompare(model.getStashList().getItems());
        }
    }

    protected void applySelection(@NotNull StashViewModel model) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The raw item collection goes straight to handleSelection without being copied or
            // filtered.
            Collection items = model.getStashList().getItems();
            this.filter.handleSelection(items);
        }
    }
}
