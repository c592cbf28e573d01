/*
 * Snapshot of a Mercurial repository at one directory: head commit and its log entry, parent
 * count, ongoing operation, branches, active bookmark, remotes and enabled extensions. load reads
 * these values from an HgRepository and builds the snapshot through a RepoStateFactory. The
 * instance also maps between repository-relative UnixPaths and Files under its root. CacheLoader
 * compares getHeadCommit with a freshly read head to tell whether a snapshot is still current.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoState implements RepositoryRoot {
  private static final Logger2 log;
  private final File root;
  private final TextSource2 headCommit;
  private final LogEntry headInfo;
  private final int headRevision;
  private final RepositoryStatus status;
  private final HgRepositoryState kind;
  private final boolean initialized;
  private final RefName previousBranch;
  private final RefName currentBranch;
  private final List branchNames;
  private final BookmarkInfo currentBranchInfo;
  private final RemoteList refStatus;
  private final ExcludeSet excludes;
  private boolean dirty;

  /**
   * Shortcut that assumes status VALID and uses DefaultRepoStateFactory.
   */
  public static RepoState load(final File file, final HgRepository hgRepository) {
    return load(file, RepositoryStatus.VALID, hgRepository, new DefaultRepoStateFactory());
  }

  @SneakyThrows
  public static RepoState load(final File file, final RepositoryStatus repositoryStatus, final HgRepository hgRepository, final RepoStateFactory repoStateFactory) {
    // Without an hg directory the snapshot has no head, revision -1, null status, NORMAL kind,
    // initialized true, no branches, and empty remotes and extensions. The status argument is not
    // used on this path.
    if (!hgRepository.hasHgDir()) {
      return repoStateFactory.create(file, null, null, -1, null, HgRepositoryState.NORMAL, true, null, null, Collections.emptyList(), null, RemoteList.empty(), ExcludeSet.empty());
    }
    HgRepositoryState repositoryState2;
    // The checks run in order and the first match wins. For example, a repository that is both
    // rebasing and merging reports REBASING.
    if (hgRepository.hasShelvedState()) {
      repositoryState2 = HgRepositoryState.UNSHELVING;
    }
    else if (hgRepository.isRebasing()) {
      repositoryState2 = HgRepositoryState.REBASING;
    }
    else if (hgRepository.isGrafting()) {
      repositoryState2 = HgRepositoryState.CHERRY_PICKING;
    }
    else if (hgRepository.isMerging()) {
      repositoryState2 = HgRepositoryState.MERGING;
    }
    else {
      repositoryState2 = HgRepositoryState.NORMAL;
    }
    final RefName dirstateBranch = hgRepository.getDirstateBranch();
    final RemoteList fromRepository = RemoteList.fromRepository(hgRepository);
    final List  nodes = new ArrayList();
    final BranchList lockManager = hgRepository.getLockManager();
    // Collects the head revisions of the branch recorded in the dirstate. The list stays empty
    // when that branch is unset or not found.
    if (dirstateBranch != null) {
      final BranchInfo branch = lockManager.findBranch(dirstateBranch);
      if (branch != null) {
        final Iterator<BranchHead> iterator = branch.getHeads().iterator();
        while (iterator.hasNext()) {
          nodes.add(iterator.next().getRevision());
        }
      }
    }
    TextSource2 revisionId = hgRepository.getHeadRevision();
    int parentCount = 0;
    try {
      // This constant-false throw only makes the catch below legal for the checked exception;
      // getParentCount is what can actually raise it.
      if (false) throw (NorteRexException) null;
      parentCount = hgRepository.getParentCount();
    }
    catch (NorteRexException ex) {
      // On failure the message is logged at debug level and the head commit is dropped.
      // parentCount then stays 0, but the null revisionId still prevents a head log entry.
      RepoState.log.debug(ex.getMessage());
      revisionId = null;
    }
    // A head log entry is built only when a head commit exists and the parent count is
    // non-negative; that count is also the value passed to getRevision.
    final BranchRef revision = (revisionId != null && parentCount >= 0) ? hgRepository.getRevision(parentCount) : null;
    final LogEntry headInfo = (revision != null) ? LogEntry.create(UnixPath.ROOT, revision) : null;
    final ExcludeSet of = ExcludeSet.of(EnabledExtensions.load(hgRepository));
    final RefName liveBookmark = lockManager.getLiveBookmark();
    final BookmarkInfo branch2 = (liveBookmark != null) ? lockManager.findBookmark(liveBookmark) : null;
    final RefName currentBranch = hgRepository.getCurrentBranch();
    // Argument order matters here. getCurrentBranch fills the previousBranch slot and the dirstate
    // branch fills currentBranch. hasNoHead becomes initialized and parentCount becomes
    // headRevision.
    return repoStateFactory.create(file, revisionId, headInfo, parentCount, repositoryStatus, repositoryState2, hgRepository.hasNoHead(), currentBranch, dirstateBranch, nodes, branch2, fromRepository, of);
  }

  public RepoState(@NotNull final File root, @Nullable final TextSource2 headCommit, @Nullable final LogEntry headInfo, final int headRevision, @Nullable final RepositoryStatus status, @NotNull final HgRepositoryState kind, final boolean initialized, @Nullable final RefName previousBranch, @Nullable final RefName currentBranch, @NotNull final List branchNames, @Nullable final BookmarkInfo currentBranchInfo, @NotNull final RemoteList refStatus, @NotNull final ExcludeSet excludes) {
    this.root = root;
    this.headCommit = headCommit;
    this.headInfo = headInfo;
    this.headRevision = headRevision;
    this.status = status;
    this.kind = kind;
    this.initialized = initialized;
    this.previousBranch = previousBranch;
    this.currentBranch = currentBranch;
    this.currentBranchInfo = currentBranchInfo;
    // The branch list is kept without copying, and getBranchNames only wraps it read-only. dirty
    // is not a parameter and starts false.
    this.branchNames = branchNames;
    this.refStatus = refStatus;
    this.excludes = excludes;
  }

  @NotNull
  @Override
  public final File resolve(@NotNull final UnixPath unixPath) {
    // The root path maps to the root directory itself instead of joining the root with the root
    // path's text.
    if (UnixPath.ROOT.equals(unixPath)) {
      final File root = this.root;
      return root;
    }
    final File file = new File(this.root, unixPath.getPath());
    return file;
  }

  @NotNull
  @Override
  public final UnixPath toRepoPath(@NotNull final File file) {
    // checkNotNull fails when relativize returns null for the given file.
    final UnixPath unixPath = Assertions.checkNotNull(PathUtils2.relativize(this.root, file));
    return unixPath;
  }

  @NotNull
  @Override
  public final File getDirectory() {
    final File root = this.root;
    return root;
  }

  @Override
  public final String toString() {
    // For a directory without an hg directory this yields the absolute root path followed by
    // "(currentBranch=<null>;headRevision=-1;headCommit=null)".
    return this.root.getAbsolutePath() + "(currentBranch=" + ((this.currentBranch != null) ? this.currentBranch.getName() : "<null>") + ";headRevision=" + this.headRevision + ";headCommit=" + this.headCommit + ")";
  }

  @Nullable
  public final RepositoryStatus getStatus() {
    return this.status;
  }

  public final boolean isDirty() {
    return this.dirty;
  }

  public final void setDirty(final boolean dirty) {
    this.dirty = dirty;
  }

  @NotNull
  public final HgRepositoryState getKind() {
    final HgRepositoryState kind = this.kind;
    return kind;
  }

  @Nullable
  public final TextSource2 getHeadCommit() {
    return this.headCommit;
  }

  @Nullable
  public final LogEntry getHeadInfo() {
    return this.headInfo;
  }

  public final int getHeadRevision() {
    return this.headRevision;
  }

  @Nullable
  public RefName getPreviousBranch() {
    return this.previousBranch;
  }

  @Nullable
  public final RefName getCurrentBranch() {
    return this.currentBranch;
  }

  @Nullable
  public final BookmarkInfo getCurrentBranchInfo() {
    return this.currentBranchInfo;
  }

  @NotNull
  public final List getBranchNames() {
    final List unmodifiableList = Collections.unmodifiableList(this.branchNames);
    return unmodifiableList;
  }

  public final boolean isInitialized() {
    return this.initialized;
  }

  @NotNull
  public final RemoteList getRefStatus() {
    return this.refStatus;
  }

  @NotNull
  public final ExcludeSet getExcludes() {
    final ExcludeSet excludes = this.excludes;
    return excludes;
  }

  static {
    log = LoggerFactory.getLogger("norterex.hg.root");
  }
}
