/*
 * Single-method callback taking two non-null strings and two long values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TimedNameVisitor
{
	void visit(@NotNull String filter, long measure, @NotNull String entry, long key);
}
