package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * toFile and toPath are meant to be inverse conversions.
 */
public interface PathConverter {
	/** Converts the path to a File, including mapping paths.
	 */
	@NotNull
	File toFile(@NotNull String path);

	/** Converts the File to a path, including mapping paths.
	 */
	@NotNull
	String toPath(@NotNull File file);
}
