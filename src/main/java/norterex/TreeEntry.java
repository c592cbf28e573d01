/*
 * Describes one changed tree entry of a commit: an old and a new path, the JGit object id and the
 * file mode. Only the new path is marked nullable.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

public class TreeEntry {
    private final UnixPath oldBlob;
    private final ObjectId objectId;
    private final FileMode fileMode;
    private final UnixPath newBlob;

    /**
     * The new path is the second argument, before objectId and fileMode, which differs from the
     * field order.
     */
    public TreeEntry(UnixPath oldBlob, @Nullable UnixPath newBlob, ObjectId objectId, FileMode fileMode) {
        this.oldBlob = oldBlob;
        this.newBlob = newBlob;
        this.objectId = objectId;
        this.fileMode = fileMode;
    }

    public UnixPath getOldBlob() {
        return this.oldBlob;
    }

    @Nullable
    public UnixPath getNewBlob() {
        return this.newBlob;
    }

    public ObjectId getObjectId() {
        return this.objectId;
    }

    public FileMode getFileMode() {
        return this.fileMode;
    }

}
