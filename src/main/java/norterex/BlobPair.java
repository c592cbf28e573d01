package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The two paths of one changed file of a commit as a log row keeps them: the path before and,
 * where the change has a new side, the path after.
 */
final class BlobPair {
    final UnixPath oldPath;
    @Nullable
    final UnixPath newPath;

    BlobPair(UnixPath oldPath, @Nullable UnixPath newPath) {
        this.oldPath = oldPath;
        this.newPath = newPath;
    }
}
