/*
 * Holds an original file and a target file, either of which may be null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class FilePair {

    final File original;
    final File target;

    public FilePair(@Nullable File original, @Nullable File target) {
        this.original = original;
        this.target = target;
    }
}
