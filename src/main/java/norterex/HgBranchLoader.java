/*
 * Background task that reads one Mercurial repository's bookmarks, branch heads and tags, plus its
 * shelves when the shelve extension is enabled, and turns them into tree nodes held in a
 * RefSnapshot. loadBranches opens a command session and first gathers every revision those refs
 * point to, so commit details come from a single CommitLoader call; it then builds one node per
 * usable ref. In every case the finally block releases the session and pushes the snapshot to the
 * presenter on the UI thread, ending its loading state. Failures other than cancellation are
 * logged and reported through the callback as a LoadErrorAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HgBranchLoader implements BackgroundTask {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.hg.branch");
  @NotNull
  private final RepositoryRoot repository;
  @NotNull
  private final PrioritizedSessionFactory branchModel;
  @NotNull
  private final EdtHolder callback;
  @NotNull
  private final BranchManagerPresenter progressMonitor;

  public HgBranchLoader(@NotNull RepositoryRoot repository, @NotNull PrioritizedSessionFactory branchModel, @NotNull EdtHolder callback, @NotNull BranchManagerPresenter progressMonitor) {
    this.repository = repository;
    this.branchModel = branchModel;
    this.callback = callback;
    this.progressMonitor = progressMonitor;
  }

  @Override
  public String getName() {
    return "Hg-Tag-Branch-Browser";
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken) {
    try {
      EdtResult error = this.loadBranches();
      if (null != error) {
        this.callback.runOnShell(error);
      }
    } catch (OperationCancelledException cancelled) {
      AppLog.LOG.info("Operation cancelled.");
      AppLog.LOG.debug(cancelled.getMessage(), cancelled);
    } catch (NorteRexException ex) {
      AppLog.LOG.error(ex.getMessage(), ex);
      this.callback.runOnShell(new LoadErrorAction(this, ex));
    }

  }

  private @Nullable EdtResult loadBranches() throws NorteRexException {
    List nodes = new ArrayList();
    ArrayList shelves = new ArrayList();
    // The session is released in the finally block below, even when loading throws.
    CommandSession session = this.branchModel.create(this.repository, 2);
    // This snapshot wraps the same lists that nodes and shelves are added to, so the presenter
    // still receives whatever was collected if loading throws or hasHgDir is false.
    RefSnapshot snapshot = new RefSnapshot(nodes, shelves);

    try {
      HgRepository repo = session.getSession();
      if (repo.hasHgDir()) {
        TextSource2 current = repo.getHeadRevision();
        RefName currentBranch = repo.getDirstateBranch();
        BranchList branches = repo.getLockManager();
        RefName activeBookmark = branches.getLiveBookmark();
        // A set is used so that a commit referenced by several refs is loaded only once.
        Set revisions = new HashSet();

        for (BookmarkInfo bookmark : branches.getBookmarks()) {
          TextSource2 revision = bookmark.getCommit();
          if (revision != null) {
            revisions.add(revision);
          }
        }

        for (BranchInfo branch : branches.getBranches()) {
          for (BranchHead head : branch.getHeads()) {
            revisions.add(head.getRevision());
          }
        }

        for (TagInfo tag : branches.getTags()) {
          revisions.add(tag.getTarget());
        }

        // The map goes from revision to commit info; any ref whose revision is missing from it is
        // logged, and bookmarks and tags without one are dropped.
        Map commits = CommitLoader.loadCommitsByNode(repo, revisions);
        // This becomes true only if a bookmark that has commit info matches the live bookmark; it
        // later decides whether the current revision is credited to a branch.
        boolean activeBookmarkFound = false;

        for (BookmarkInfo bookmark : branches.getBookmarks()) {
          TextSource2 revision = bookmark.getCommit();
          BranchRef commit = revision != null ? (BranchRef) commits.get(revision) : null;
          if (commit == null) {
            log.info("No commit info found for bookmark " + revision + ".");
            continue;
          }

          // Objects.equals makes a null live bookmark match no bookmark, so none is marked active.
          boolean active = Objects.equals(bookmark.getName(), activeBookmark);
          activeBookmarkFound |= active;
          nodes.add(new BookmarkNode(bookmark, active, commit));
        }

        for (BranchInfo branch : branches.getBranches()) {
          List heads = branch.getHeads();
          // For each branch, latestHead tracks the open head with the highest number, and
          // currentRevision and currentNumber record the open head that equals the working copy's
          // head revision.
          BranchHead latestHead = null;
          TextSource2 currentRevision = null;
          Integer currentNumber = null;

          for (BranchHead head : (List<BranchHead>) heads) {
            TextSource2 revision = head.getRevision();
            boolean isCurrent = Objects.equals(revision, current);
            // Closed heads each become their own ClosedHeadNode and are never candidates for
            // latest or current.
            if (head.isClosed()) {
              BranchRef commit = (BranchRef) commits.get(revision);
              if (commit == null) {
                log.info("No commit info found for branch head " + revision + ".");
                continue;
              }

              nodes.add(new ClosedHeadNode(branch.getName(), head, isCurrent, commit));
              continue;
            }

            if (isCurrent) {
              currentRevision = revision;
              currentNumber = head.getNumber();
            }

            // Equal numbers are skipped, so the first head with the top number wins: open heads
            // numbered 4, 7, 7 keep the first 7.
            if (latestHead != null && head.getNumber() <= latestHead.getNumber()) {
              continue;
            }

            latestHead = head;
          }

          // Branches whose getCurrent is TRUE get no BranchItem; both null and FALSE produce one.
          if (!Boolean.TRUE.equals(branch.getCurrent())) {
            BranchRef commit;
            if (latestHead != null) {
              commit = (BranchRef) commits.get(latestHead.getRevision());
              // Unlike bookmarks and tags, the BranchItem is still added with a null commit here,
              // and also when the branch had no open head at all.
              if (commit == null) {
                log.info("No commit info found for branch head " + latestHead.getRevision() + ".");
              }
            } else {
              commit = null;
            }

            // the current revision is attributed to the branch only if no bookmark is active
            nodes.add(new BranchItem(branch, Objects.equals(branch.getName(), currentBranch),
                    !activeBookmarkFound ? currentRevision : null,
                    !activeBookmarkFound ? currentNumber : null,
                    commit));
          }
        }

        // Tags whose target has no commit info are logged and left out of the tree.
        for (TagInfo tag : branches.getTags()) {
          BranchRef commit = (BranchRef) commits.get(tag.getTarget());
          if (commit == null) {
            log.info("No commit info found for tag " + tag + ", commit " + tag.getTarget());
            continue;
          }

          nodes.add(new TagItem(tag, commit));
        }

        if (EnabledExtensions.load(repo).hasExtension(HgExtension.SHELVE)) {
          for (ShelfInfo shelf : session.getShelveOperations().listShelves()) {
            // Each shelf is inserted at its sorted position using ShelfComparator, so the list
            // stays ordered as it grows.
            CollectionUtils.insertSorted(shelves, new ShelfItem(shelf), new ShelfComparator(this), false);
          }
        }

        snapshot = new RefSnapshot(nodes, shelves);
      }
    } finally {
      session.release();
      final RefSnapshot finalSnapshot = snapshot;
      // The update runs through UiThread.syncExecUnless with the presenter as its second argument;
      // setLoading(false) comes after update, so loading ends once the new refs are in place.
      UiThread.syncExecUnless(() -> {
        this.progressMonitor.update(this.repository, finalSnapshot);
        this.progressMonitor.setLoading(false);
      }, this.progressMonitor);
    }

    // Errors reach the caller only as exceptions; this path always returns null.
    return null;
  }
}
