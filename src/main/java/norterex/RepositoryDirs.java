/*
 * Holds two optional directories, either of which may be null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class RepositoryDirs {

    final File first;
    final File second;

    public RepositoryDirs(@Nullable File first, @Nullable File second) {
        this.first = first;
        this.second = second;
    }
}
