/*
 * Maps an action id to its non-null display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionNameProvider {
    @NotNull
    String nameOf(@NotNull ActionId id);
}
