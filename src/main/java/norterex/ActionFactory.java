/*
 * Supplies, for a given repository root, a non-null action source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionFactory {
	@NotNull
    ActionSource createAction(@NotNull RepositoryRoot commit);
}
