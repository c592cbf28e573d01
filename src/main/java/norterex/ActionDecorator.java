/*
 * Contract for filling an action's properties from its id before the action is used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionDecorator {
    @NotNull
    UiAction decorate(@NotNull UiAction action, @NotNull ActionId id);
}
