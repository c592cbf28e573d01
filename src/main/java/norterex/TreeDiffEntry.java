/*
 * Builds a JGit DiffEntry for one path from an old and a new tree node, where an expanded node
 * stands for the absent side. The change type follows which side is expanded, the ids come from
 * the node commits with zeroId for null, and the modes come from the node status and executable
 * bit.
 */
package norterex;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

public class TreeDiffEntry extends DiffEntry {
  public TreeDiffEntry(String path, GitTreeEntry oldNode, GitTreeEntry newNode) {
    // When both nodes are expanded, no change type is set.
    if (!oldNode.isExpanded() && newNode.isExpanded()) {
      setChangeType(ChangeType.DELETE);
    }
    else if (oldNode.isExpanded() && !newNode.isExpanded()) {
      setChangeType(ChangeType.ADD);
    }
    else if (!oldNode.isExpanded() && !newNode.isExpanded()) {
      setChangeType(ChangeType.MODIFY);
    }

    // setNewId writes oldId and setOldId writes newId, so these two calls give oldId from oldNode
    // and newId from newNode.
    setNewId(oldNode.getCommit());
    setOldId(newNode.getCommit());

    // isExecutable picks the executable mode; symlinks and gitlinks are reported as regular files.
    oldMode = oldNode.getStatus().isTree() ? FileMode.TREE : (oldNode.isExecutable() ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE);
    newMode = newNode.getStatus().isTree() ? FileMode.TREE : (newNode.isExecutable() ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE);
    oldPath = newPath = path;
  }

  public void setChangeType(ChangeType changeType) {
    this.changeType = changeType;
  }

  public void setNewId(final CommitHash hash) {
    setOldObjectId(hash == null ? ObjectId.zeroId() : hash.getObjectId());
  }

  public void setOldId(final CommitHash hash) {
    setNewObjectId(hash == null ? ObjectId.zeroId() : hash.getObjectId());
  }

  private void setNewObjectId(final ObjectId id) {
    newId = AbbreviatedObjectId.fromObjectId(id);
  }

  private void setOldObjectId(final ObjectId id) {
    oldId = AbbreviatedObjectId.fromObjectId(id);
  }
}
