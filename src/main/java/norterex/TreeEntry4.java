/*
 * Holds, without changing them, a SourcedPath together with a JGit ObjectId and FileMode that
 * describe one tree entry; the fields are final and visible within the package.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class TreeEntry4 {
  final SourcedPath repository;
  final ObjectId objectId;
  final FileMode fileMode;

  public TreeEntry4(SourcedPath repository, ObjectId objectId, FileMode fileMode) {
    this.repository = repository;
    this.objectId = objectId;
    this.fileMode = fileMode;
  }
}
