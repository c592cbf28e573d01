/*
 * Watches a refs directory in local mode (remote is false). When a set of changed files, scanned
 * against that directory, allows logging, it notifies the runner with the repository root.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DeleteMergedBranchAction extends RefsDirectoryFilter
  {
  private final CommitSelectionTarget runner;
  private final File repoDir;
  private final File gitDir;

  public DeleteMergedBranchAction(@NotNull File refsDir, @NotNull File root, @NotNull CommitSelectionTarget runner, @NotNull FileMonitor monitor, @NotNull ActivityState activityState, @NotNull TaskContext taskContext)
    {
    super(refsDir,false,monitor,activityState,taskContext);
    // repoDir holds the refs directory itself, while the root goes to gitDir.
    this.repoDir= refsDir;
    this.gitDir= root;
    this.runner= runner;
    }

  @Override
  protected void refreshFiles(Set merged)
    {
    FileLocator ref=new FileLocator(repoDir,true);
    if(RepoPathScanner.scan(merged,ref).isAllowLog())
      runner.notifySelection(true,Collections.emptyList(),false,gitDir);
    }
  }
