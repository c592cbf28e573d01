/*
 * Builds an Identified item from a Changeset and a boolean flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemFactory
{
	@NotNull Identified create(@NotNull Changeset changeset, boolean flag);
}
