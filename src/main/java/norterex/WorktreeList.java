/*
 * Reads the worktrees folder of a Git directory and keeps one WorktreeInfo per usable entry, plus
 * a flag telling whether any entry was skipped. Each skipped entry is logged as an error.
 * fromGitDir returns null when the folder is absent or no entry is usable, and fromRepository also
 * turns a NorteRexException into a logged error and null. The getters then read only the collected
 * list.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class WorktreeList {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.core.worktree");
  
  private final List worktrees;
  private final boolean hadErrors;
  
  @Nullable
  public static WorktreeList fromRepository(GitRepositoryHandle repo) {
    try {
      final File gitDir = repo.getRepository().getDirectory();
      return fromGitDir(gitDir);
    } catch (NorteRexException e) {
      log.error(e.getMessage());
      return null;
    }
  }
  
  @Nullable
  public static WorktreeList fromGitDir(File gitDir) throws NorteRexException {
    final File worktreesDir = new File(gitDir, "worktrees");
    if (!worktreesDir.isDirectory()) return null;
    
    final List children = FileUtils2.listChildren(worktreesDir);
    
    final Set seenWorkDirs = new HashSet();
    final List result = new ArrayList();
    boolean errors = false;
    for (Iterator i = children.iterator(); i.hasNext();) {
      final File worktreeDir = (File)i.next();
      if (!worktreeDir.isDirectory()) continue;
      
      final File gitDirFile = new File(worktreeDir, "gitdir");
      final String gitDirPath = readFirstLine(gitDirFile);
      if (gitDirPath == null) {
        log.error("File not found: '" + gitDirFile + "'");   
        errors = true;
        continue;
      }
      
      final File gitDirTarget = new File(gitDirPath);
      // An entry is kept only when gitdir names an absolute path that is not an existing
      // directory. /a/wt/.git naming a file passes and gives /a/wt, and a path that doesn't exist
      // also passes; a relative path or an existing directory is skipped.
      if (!(gitDirTarget.isAbsolute() && !gitDirTarget.isDirectory())) {
        log.error("Unexpected workdir '" + gitDirPath + "' at '" + worktreeDir + "'");
        errors = true;
        continue;
      }
      
      final File workDir = gitDirTarget.getParentFile();
      // Set.add returns false for a directory already seen, so a second entry with the same parent
      // is skipped and flagged.
      if (!seenWorkDirs.add(workDir)) {
        log.error("Duplicate workdir '" + gitDirPath + "' at '" + worktreeDir + "'");
        errors = true;
        continue;
      }

      final String headLine = readFirstLine(new File(worktreeDir, "HEAD"));
      if (headLine == null) {
        log.error("No head ref found for '" + worktreeDir + "'");
        errors = true;
        continue;
      }
      
      String prefix = "ref: ";
      final BranchName head;
      // "ref: refs/heads/x" gives BranchName.of("refs/heads/x"); a line without the prefix is
      // passed whole.
      if (headLine.startsWith(prefix)) {
        head = BranchName.of(headLine.substring(prefix.length()));
      } else {
        head = BranchName.of(headLine);
      }
      
      // The gitdir target's parent goes into the gitDir field and the entry folder into workDir;
      // getWorkDirs and findByName read them that way.
      result.add(new WorktreeInfo(workDir, worktreeDir, head));
    }
    
    // With no usable entry the result is null, so hasErrors can only be asked when some entry was
    // kept.
    return (result.size() > 0) ? new WorktreeList(result, errors) : null;
  }

  private WorktreeList(List worktrees, boolean hadErrors) {
    this.worktrees = worktrees;
    this.hadErrors = hadErrors;
  }
  
  public Set getWorkDirs() {
    final Set dirs = new HashSet();
    for (Iterator i = worktrees.iterator(); i.hasNext();) {
      final WorktreeInfo info = (WorktreeInfo)i.next();
      dirs.add(info.gitDir);
    }
    return dirs;
  }

  public boolean hasErrors() {
    return hadErrors;
  }

  @Nullable
  public WorktreeInfo findByName(String name) {
    for (Iterator i = worktrees.iterator(); i.hasNext();) {
      final WorktreeInfo info = (WorktreeInfo)i.next();
      if (info.workDir.getName().equals(name)) return info;
    }
    return null;
  }

  /**
   * Worktrees on the same branch collapse into one element.
   */
  public Set getHeads() {
    final Set heads = new HashSet();
    for (Iterator i = worktrees.iterator(); i.hasNext();) {
      final WorktreeInfo info = (WorktreeInfo)i.next();
      heads.add(info.head);
    }
    return heads;
  }

  @Nullable
  private static String readFirstLine(File file) {
    final String text = TextFiles.readText(file);
    if (text == null) return null;
    final List lines = TextUtils.splitLines(text, false);
    return (lines.size() > 0) ? (String)lines.get(0) : null;
  }
}
