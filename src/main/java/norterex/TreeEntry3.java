/*
 * Read view of one status-tree entry: head and index modes and ids, merge stage, change status,
 * children and file metadata, with setIgnored as its only mutator.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

public interface TreeEntry3 {
  @Nullable
  TreeEntryType getType();

  FileMode getHeadMode();

  FileMode getIndexMode();

  ObjectId getIndexId();

  ObjectId getHeadId();

  int getStage();

  UnixPath getPath();

  EntryStatus getStatus();

  int getDepth();

  TreeEntry3[] getChildren();

  boolean isDirectory();

  boolean isSkipWorktree();

  boolean isConflicted();

  long getFileSize();

  long getLastModified();

  int getLength();

  boolean isModified();

  void setIgnored(boolean ignored);
}
