/*
 * Abstract base for context actions bound to a StashViewModel. It rejects a null model after
 * handing it to ContextAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SelectionAdapterBase extends ContextAction {
    protected SelectionAdapterBase(@NotNull StashViewModel model) {
        super(model);
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
