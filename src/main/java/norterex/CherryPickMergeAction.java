/*
 * Starts a merge of a single pending commit, one that is not on a branch. isApplicableTo needs one
 * selected repository and one commit entry that passes isPendingEntry; performMerge checks the
 * repository and head, picks a merge target from the commit's refs and calls
 * MergeSupport.startMerge with the "git.journal.merge" output patterns. isPendingEntry is also the
 * test that CherryPickJournalAction applies to each of its entries.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class CherryPickMergeAction extends AbstractRepoTask {

  public static boolean isPendingEntry(CommitEntry entry) {
    return !entry.isOnBranch();
  }

  public CherryPickMergeAction(
      StashViewModel selection,
      @NotNull BranchCallback issuer,
      EnvironmentFactory self,
      ViewActionContext actx
  ) {
    super(selection, actx);
    if (issuer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.mergeTool = self;
    this.mergeContext = issuer;
    this.register();
  }

  protected boolean isMergeApplicable(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (sel.getSingleSelection() == null) {
      return false;
    }

    CommitEntry entry = sel.getExtraState().getSingleCommitEntry();
    if (entry == null) {
      return false;
    }
    return CherryPickMergeAction.isPendingEntry(entry);
  }

  protected void performMerge(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    RepoScanner2 repo = Assertions.checkNotNull(sel.getSingleSelection());
    DialogParent parent = this.context.getDialogParent();
    // The merge goes ahead only if this check passes; ResetText supplies the label.
    if (RepositoryAction.checkRepositoryAndHead(
        repo,
        ResetText.getLabel(),
        parent)
    ) {
      // The entry is read again here; if it is null nothing happens.
      CommitEntry entry = sel.getExtraState().getSingleCommitEntry();
      if (entry != null) {
        BranchName localHead = null;
        BranchName remoteHead = null;
        BranchName tagName = null;
        // Each triple can fill any of three slots, and a later triple overwrites an earlier value
        // in the same slot, so the last non-null first, second and third elements are kept.
        Iterator refIterator = entry.getRefs().iterator();
        while (refIterator.hasNext()) {
          RefTriple refs = (RefTriple) refIterator.next();
          NamedSource source;
          source = (NamedSource) refs.first();
          if (source != null) {
            localHead = source.getSource();
          }
          source = (NamedSource) refs.second();
          if (source != null) {
            remoteHead = source.getSource();
          }
          source = (NamedSource) refs.third();
          if (source != null) {
            tagName = source.getSource();
          }
        }

        TextSource2 cherryPickSource = entry.getCommitRef();
        MergeInfo cherryPickTarget;
        // Priority is first slot, then second, then third, then the commit ref wrapped in a
        // LabeledValue. Example: triples (null, r, null) and (a, null, t) leave a, r and t, so a
        // is the target; with no refs the wrapped commit ref is used.
        if (localHead != null) {
          cherryPickTarget = localHead;
        } else if (remoteHead != null) {
          cherryPickTarget = remoteHead;
        } else if (tagName != null) {
          cherryPickTarget = tagName;
        } else {
          cherryPickTarget = new LabeledValue(cherryPickSource);
        }

        MergeSupport.startMerge(
            repo,
            cherryPickSource,
            cherryPickTarget,
            this.mergeContext,
            repo.getState().getWorkTreeInfo(),
            this.mergeTool,
            this.context,
            OutputPatterns.forMerge("git.journal.merge",
                this.context.getSuppressionStore())
        );
      }
    }
  }

  private final EnvironmentFactory mergeTool;
  private final BranchCallback mergeContext;

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel cw) {
    if (cw == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return isMergeApplicable(cw);
  }

  @Override
  protected void performOn(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    performMerge(sel);
  }
}
