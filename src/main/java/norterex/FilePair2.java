package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Both files may be null.
 */
class FilePair2 {

    final File first;
    final File second;

    public FilePair2(@Nullable File first, @Nullable File second) {
        this.first = first;
        this.second = second;
    }
}
