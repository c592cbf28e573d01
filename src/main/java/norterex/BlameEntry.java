package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A file version handed to the blame computer: the file path at a commit, its blob and its mode.
 */
public class BlameEntry {
    @NotNull
    final SourcedPath revision;
    @NotNull
    final ObjectId objectId;
    @NotNull
    final FileMode mode;

    public BlameEntry(@NotNull SourcedPath revision, @NotNull ObjectId objectId, @NotNull FileMode mode) {
        this.revision = revision;
        this.objectId = objectId;
        this.mode = mode;
    }
}
