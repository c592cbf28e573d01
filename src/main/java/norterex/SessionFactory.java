package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a command session for a repository.
 */
public interface SessionFactory {
	CommandSession create (@NotNull Repository4 repository) throws NorteRexException;
}
