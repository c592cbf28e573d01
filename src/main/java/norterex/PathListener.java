/*
 * Receives the whole set of paths an event covered, both those fired and the related ones.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PathListener
{
	void event( @NotNull Set<String> events );
}
