package norterex;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A project of the project registry.
 */
public interface Project {

	/**
	 * The root directories of the repositories the project holds.
	 */
	@NotNull
	Collection<File> getRoots();
}
