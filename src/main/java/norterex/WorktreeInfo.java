/*
 * Holds, in final public fields, two directories and the head branch of one worktree entry.
 */
package norterex;

import java.io.File;

public final class WorktreeInfo {
  public final File gitDir;
  public final File workDir;
  public final BranchName head;
  
  public WorktreeInfo(File gitDir, File workDir, BranchName head) {
    this.gitDir = gitDir;
    this.workDir = workDir;
    this.head = head;
  }
}
