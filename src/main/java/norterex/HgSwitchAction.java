/*
 * Switch action for the repository view. isApplicableTo is decided by canSwitch and
 * computeApplicable by hasLocalChanges, both working on the selection's RepoSnapshot. performOn
 * calls switchBranch, which opens a DiscardChangesDialog, and a SwitchBranchJob runs on
 * confirmation. The static methods need no action instance. setName is overridden to do nothing,
 * so the title set through the superclass at construction stays fixed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HgSwitchAction extends MercurialActionBase {

  public static boolean canSwitch(@NotNull RepoSnapshot info) {
    if (info == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      BranchItem branch = info.getSingleBookmark();
      ClosedHeadNode head = info.getSingleBranch();
      BookmarkNode bookmark = info.getSingleFile();
      // With no single file, the result is true when branch or head is present and false when both
      // are null. With a single file, it is false when branch and head are both also present;
      // otherwise it is true only if that file is not a merge.
      return (branch == null && head == null || bookmark != null) && (bookmark == null || branch != null && head != null) ? false : (bookmark == null || !bookmark.isMerge());
    }
  }

  public static boolean hasLocalChanges(@NotNull RepoSnapshot info) {
    if (info == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // True as soon as any one of the three checks on the snapshot is true.
      return info.hasBookmarks() || info.hasBranches() || info.hasFiles();
    }
  }

  public static void switchBranch(@NotNull RepoSnapshot info, @NotNull CommandHost host, @NotNull DialogParent parent) {
    if (info == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (host == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else {
      RepositoryRoot repository = info.getCommit();
      // Nothing happens when the snapshot has no commit.
      if (repository != null) {
        BranchItem branch = info.getSingleBookmark();
        BookmarkNode bookmark = info.getSingleFile();
        ClosedHeadNode revision = info.getSingleBranch();
        Pathed target;
        // The target is chosen in this order: the branch item's repository, then the bookmark
        // node's repository, then a LabeledValue around the closed head's target. When none of the
        // three exists, the method returns without showing a dialog.
        if (branch != null) {
          target = branch.getRepository();
        } else if (bookmark != null) {
          target = bookmark.getRepository();
        } else {
          if (revision == null) {
            return;
          }

          target = new LabeledValue(revision.getHead().getTarget());
        }

        // branch == null is passed as bookmarksMode, so the dialog says bookmark whenever no
        // BranchItem was chosen, including when the target came from a bookmark node or a closed
        // head.
        DiscardChangesDialog dialog = DiscardChangesDialog.forSwitch(target, branch == null, parent);
        dialog.show(new SwitchBranchJob(dialog, host, repository, target));
      }

    }
  }

  public HgSwitchAction(@NotNull HgRepositorySelection selection, @NotNull MercurialViewContext context) {
    super(selection, context);
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else {
      // Setup runs before the title is set, and the title goes straight to the superclass because
      // this class's own setName does nothing.
      this.register();
      super.setName(DialogStrings.appendEllipsis("Switch"));
    }
  }

  @Override
  public void setName(String title) {
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return canSwitch(selection.getBranchModel());
    }
  }

  @Override
  protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      return hasLocalChanges(selection.getBranchModel());
    }
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // The context's settings serve as the CommandHost, on which the job later executes its
      // operation.
      switchBranch(selection.getBranchModel(), this.context.getSettings(), this.context.getDialogParent());
    }
  }
}
