/*
 * Creates a CommandSession for a repository root, possibly throwing NorteRexException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SessionFactory {
	CommandSession create (@NotNull RepositoryRoot repository) throws NorteRexException;
}
