package norterex;

import java.io.File;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the root of the working tree that contains a path.
 */
public interface WorkTreeRootFinder {

	@NotNull
	File getHomeDirectory();

	@Nullable
	File findWorkTreeRoot(UnixPath path);

	@Nullable
	File findRepositoryRoot(File file);

	boolean isSupported();
}

