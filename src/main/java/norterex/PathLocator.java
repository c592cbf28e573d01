/*
 * Supplies the model root and resolves repository paths to work-tree files, files to admin
 * directories, and bareness.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PathLocator {
    @NotNull
    File getModelRoot();

    @Nullable
    File resolvePath(UnixPath unixPath);

    @Nullable
    File resolveAdmin(File file);

    boolean isBare();
}
