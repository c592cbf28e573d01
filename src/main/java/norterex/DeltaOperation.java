/*
 * Holds one deferred editor call and replays it later. The constructor keeps every argument that
 * any of the three operation kinds needs, and apply picks the matching DeltaEditor method from op
 * and isFile, so a queue of these replays calls in their original order.
 */
package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * A deferred edit operation (an open, an add or a property change).
 */
class DeltaOperation {
    private final boolean isFile;
    final String path;
    /**
     * Passed on for opens and adds only; apply ignores it for property changes, for which
     * PendingEditBuffer records -1.
     */
    private final long revision;
    final DeltaOp op;
    private final String copyFromPath;
    private final String propertyName;
    private final SVNPropertyValue propertyValue;

    public DeltaOperation(final boolean isFile, final String path, final long revision,
                          final DeltaOp op, final String copyFromPath,
                          final String propertyName, final SVNPropertyValue propertyValue) {
        this.isFile = isFile;
        this.path = path;
        this.revision = revision;
        this.op = op;
        this.copyFromPath = copyFromPath;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public void apply(final DeltaEditor editor) {
        switch (op) {
        case OPEN:
            if (isFile) {
                editor.openFile(path, revision);
            } else {
                editor.openDir(path, revision);
            }
            break;
        case ADD:
            if (isFile) {
                editor.addFile(path, copyFromPath, revision);
            } else {
                // An add is replayed with its copy source, which may be null for a plain add.
                editor.addDir(path, copyFromPath, revision);
            }
            break;
        case CHANGE_PROPERTY:
            if (isFile) {
                editor.changeFileProperty(path, propertyName, propertyValue);
            } else {
                // A directory property change carries no path, so it lands on whichever directory
                // the delegate has open at replay time; replaying the queue in order keeps that
                // the right one.
                editor.changeDirProperty(propertyName, propertyValue);
            }
            break;
        default:
            break;
        }
    }
}
