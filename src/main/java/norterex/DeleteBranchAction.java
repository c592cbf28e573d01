/*
 * Deletes what is selected in the branch view. canExecute and isVisible inspect the view's branch
 * selection, and execute routes it through deleteSelection. Selected ref items go to the tag
 * confirmation. Otherwise, deleteBranches picks a single category in order: SVN remote-tracking
 * items, then other remote-tracking items, then local branches. Each category opens its own
 * confirmation dialog with a one-item or a count-based message. The static helpers can also be
 * called without an instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteBranchAction extends RepositoryAction {
   /**
    * Ref tree whose group names are handed to the tag-delete dialog.
    */
   private final RefTree branchModel;

   /**
    * Asks before deleting remote branches. The dialog receives the task queue, repository and
    * branch list, and is shown with OptionHandler.DUMMY rather than with a handler built here.
    */
   public static void confirmRemoteDelete(List branches, RepositoryRoot repository, TaskQueue taskQueue, DialogParent dialogParent) {
      // The remote is named in the title only if all branches belong to the same remote.
      String remoteName = null;
      for (BranchName branch : (List<BranchName>) branches) {
         NamedItem remote = branch.remote();
         // A branch without a remote clears the name for the whole list. Two branches of the same
         // remote give a title naming that remote; branches of two different remotes give the
         // plain title.
         if (remote == null) {
            remoteName = null;
            break;
         }

         String name = remote.getDescription();
         // The comparison starts at the second branch; any differing description clears the remote
         // from the title.
         if (remoteName != null && !remoteName.equals(name)) {
            remoteName = null;
            break;
         }

         remoteName = name;
      }

      String title = remoteName != null ? "Delete from remote '" + remoteName + "'" : "Delete from remote";
      String message;
      // An empty list takes the count branch and reads "delete 0 remote branches".
      if (branches.size() == 1) {
         String shortName = ((BranchName) branches.get(0)).getTitle();
         message = "Do you want to delete the remote branch '" + shortName + "'?";
      } else {
         message = "Do you want to delete " + branches.size() + " remote branches?";
      }

      new DeleteBranchDialog(IconLabel.WARNING, DialogStrings.getDeleteLabel(), message, "You may only delete a branch from your local list of remote branches, but this may bring back the branch with the next fetch.", DialogStrings.getDeleteLabel(), DialogStrings.getCancel(), false, null, dialogParent, title, taskQueue, repository, branches).show(OptionHandler.DUMMY);
   }

   /**
    * Detail text for the delete dialogs; the stronger wording is used when a branch may hold
    * unpushed commits.
    */
   public static String restoreWarning(boolean mayLoseChanges) {
      return mayLoseChanges ? "You may lose unpushed changes or it might be complicated to restore the branch(es)!" : "It might be complicated to restore deleted branches.";
   }

   public static boolean isDeleteAllowed(@NotNull BranchSelectionState selection, @Nullable Preference preference) {
      if (selection.hasBranches()) {
         for (TreeItem2 item : selection.getItems()) {
            // A single merge item in the selection blocks deletion of the whole branch selection.
            if (item instanceof RefItem && ((RefItem) item).isMerge()) {
               return false;
            }
         }

         return true;
      }
      // Remote branches (the tags list) and tags (the groups list) can be deleted.
      if (selection.hasTags() || selection.hasGroups()) {
         return true;
      }
      // Other selections depend on the optional preference, and a null preference means not
      // allowed.
      return preference != null && preference.isAvailable();
   }

   /**
    * Selected ref items take precedence; deleteBranches classifies the plain items only when no
    * ref items are selected.
    */
   public static void deleteSelection(BranchSelectionState selection, RefTree refTree, ViewActionContext context) {
      RepositoryRoot repository = selection.getRepo();
      List refItems = selection.getSelectedRefItems();
      if (refItems.size() > 0) {
         // Ref items are handled as tags, through confirmTagDelete.
         dispatchDelete(context, refItems, repository, refTree);
      } else {
         deleteBranches(selection.getItems(), repository, context);
      }
   }

   /**
    * Passes tag titles, not BranchName objects, to the dialog, together with the ref tree's group
    * names.
    */
   public static void confirmTagDelete(List tags, RepositoryRoot repository, RefTree refTree, ViewActionContext context) {
      List tagNames = new ArrayList();
      String message;
      String detail;
      if (tags.size() == 1) {
         String tagName = ((BranchName) tags.get(0)).getTitle();
         message = "Are you sure to delete the tag '" + tagName + "'?";
         detail = "You will not be able to restore it.";
         tagNames.add(tagName);
      } else {
         message = "Are you sure to remove " + tags.size() + " tags?";
         detail = "You will not be able to restore them.";
         for (BranchName tag : (List<BranchName>) tags) {
            tagNames.add(tag.getTitle());
         }
      }

      Set groupNames = refTree.getGroupNames();
      new DeleteTagFromRemotesDialog(DialogStrings.getDeleteLabel(), message, detail, DialogStrings.getDeleteLabel(), true, null, context.getDialogParent(), groupNames, repository, tagNames, context).show(OptionHandler.DUMMY);
   }

   /**
    * Unlike the other confirmations, the SVN case builds its own DeleteBranchConfirmHandler for a
    * CheckboxDialog, which receives a copy of the branch list.
    */
   public static void confirmSvnDelete(List branches, RepositoryRoot repository, ViewActionContext context) {
      List toDelete = new ArrayList();
      String message;
      String detail;
      if (branches.size() == 1) {
         BranchName branch = (BranchName) branches.get(0);
         String shortName = branch.getTitle();
         message = "Do you want to delete the remote branch " + shortName + " from the SVN repository?";
         detail = "Note, that only on next fetch the remote branch will be added as 'dead' branch, again.";
         toDelete.add(branch);
      } else {
         message = "Do you want to delete " + branches.size() + " branches from the SVN repository?";
         detail = "Note, that only on next fetch the remote branches will be added as 'dead' branch, again.";
         for (BranchName branch : (List<BranchName>) branches) {
            toDelete.add(branch);
         }
      }

      new CheckboxDialog(DialogStrings.getDeleteLabel(), message, detail, DialogStrings.getDeleteLabel(), false, null, context.getDialogParent()).show(new DeleteBranchConfirmHandler(repository, toDelete, context));
   }

   public DeleteBranchAction(@NotNull RefTree branchModel, @NotNull ViewActionContext contextProvider) {
      super(contextProvider);
      this.branchModel = branchModel;
   }

   @Override
   public boolean canExecute(@NotNull RepoView view) {
      // The view's branch tree state serves as the optional preference for isDeleteAllowed.
      return isDeleteAllowed(view.getBranchSelection(), view.getBranchTreeState());
   }

   @Override
   public boolean isVisible(@NotNull RepoView view) {
      // Visible only in read-only views with a complete selection of branches or tags.
      if (view.isBranchesFocused()) {
         BranchSelectionState selection = view.getBranchSelection();
         // A mixed selection hides the action; otherwise, the action shows when branches, tags or
         // groups are selected.
         if (selection.hasMixedBranches()) {
            return false;
         }
         return selection.hasBranches() || selection.hasTags() || selection.hasGroups();
      }
      return false;
   }

   @Override
   public void execute(@NotNull RepoView view) {
      // Nothing is deleted unless the view confirms the operation.
      if (!view.confirmOperation("Select the branch to delete.", true, true, true)) {
         return;
      }
      deleteSelection(view.getBranchSelection(), this.branchModel, this.context);
   }

   /**
    * Maps the ref items to their branch names for the tag dialog.
    */
   private static void dispatchDelete(ViewActionContext context, List refItems, RepositoryRoot repository, RefTree refTree) {
      List branches = new ArrayList(refItems.size());
      for (RefItem item : (List<RefItem>) refItems) {
         branches.add(item.getBranch());
      }

      confirmTagDelete(branches, repository, refTree, context);
   }

   /**
    * Only the first non-empty category is handled. For example, a selection holding both
    * SVN-tracked and local branches shows only the SVN dialog and leaves the local branches alone.
    */
   static void deleteBranches(List items, RepositoryRoot repository, ViewActionContext context) {
      List svnItems = filterTracked(items);
      if (svnItems.size() > 0) {
         confirmSvnDelete(RefItem.toBranches(svnItems), repository, context);
         return;
      }

      // Remote-tracking items that have no SVN info.
      List remoteItems = filterUntracked(items);
      if (remoteItems.size() > 0) {
         List branches = new ArrayList();
         for (RefItem item : (List<RefItem>) remoteItems) {
            branches.add(item.getBranch());
         }

         confirmRemoteDelete(branches, repository, context.getTaskQueue(), context.getDialogParent());
         return;
      }

      // Items whose branch counts as a local branch by isBranch.
      List localItems = filterMergeable(items);
      if (localItems.size() > 0) {
         confirmLocalDelete(localItems, repository, context);
      }
   }

   /**
    * Confirms deletion of local branches and collects their remote upstreams, so the dialog can
    * also offer to remove those upstreams.
    */
   private static void confirmLocalDelete(List items, RepositoryRoot repository, ViewActionContext context) {
      List branches = new ArrayList();
      List remoteBranches = new ArrayList();
      boolean mayBeAhead = false;
      String message;
      if (items.size() == 1) {
         RefItem item = (RefItem) items.get(0);
         mayBeAhead = item.mayBeAhead();
         BranchName branch = item.getBranch();
         String shortName = branch.getTitle();
         message = "Are you sure to delete the local branch '" + shortName + "'?";
         branches.add(branch);
         collectRemoteRefs(item, remoteBranches);
      } else {
         message = "Are you sure to delete " + items.size() + " local branches?";
         for (RefItem item : (List<RefItem>) items) {
            // One item that may be ahead is enough to set the stronger warning.
            mayBeAhead |= item.mayBeAhead();
            branches.add(item.getBranch());
            collectRemoteRefs(item, remoteBranches);
         }
      }

      // Upstreams that are also among the selected branches are dropped, so no ref is listed
      // twice.
      remoteBranches.removeAll(branches);
      String detail = restoreWarning(mayBeAhead);
      if (remoteBranches.size() > 0) {
         detail = detail + "\n\n" + "You may only delete a branch from your local list of remote branches, but this may bring back the branch with the next fetch.";
      }

      // !mayBeAhead is passed as the dialog's boolean flag, so that flag is off whenever any
      // branch may be ahead.
      new DeleteTrackedBranchDialog(IconLabel.WARNING, DialogStrings.getDeleteLabel(), message, detail, DialogStrings.getDeleteLabel(), DialogStrings.getCancel(), !mayBeAhead, null, context.getDialogParent(), remoteBranches, branches, repository, context).show(OptionHandler.DUMMY);
   }

   /**
    * Adds an item's upstream only when the item has no SVN info and its upstream belongs to a
    * remote.
    */
   private static void collectRemoteRefs(RefItem item, List remoteBranches) {
      if (item.getSvnInfo() != null) {
         return;
      }
      BranchName trackedBranch = item.getTrackedBranch();
      if (trackedBranch == null) {
         return;
      }
      if (trackedBranch.remote() != null) {
         remoteBranches.add(trackedBranch);
      }
   }

   /**
    * Queues an operation on the context's task queue, with its output labeled by title.
    */
   static void submitOperation(CommandSource operation, String title, ViewActionContext context) {
      context.getTaskQueue().execute(operation, new BaseOutputSource(title));
   }

   private static List filterTracked(List items) {
      List result = new ArrayList();
      for (RefItem item : (List<RefItem>) items) {
         // Keeps only the items that have SVN info and whose branch is remote-tracking.
         if (item.getSvnInfo() == null || !item.getBranch().isRemoteTracking(false)) {
            continue;
         }
         result.add(item);
      }
      return result;
   }

   private static List filterUntracked(List items) {
      List result = new ArrayList();
      for (RefItem item : (List<RefItem>) items) {
         if (item.getSvnInfo() != null || !item.getBranch().isRemoteTracking(false)) {
            continue;
         }
         result.add(item);
      }
      return result;
   }

   private static List filterMergeable(List items) {
      List result = new ArrayList();
      for (RefItem item : (List<RefItem>) items) {
         if (!item.getBranch().isBranch()) {
            continue;
         }
         result.add(item);
      }
      return result;
   }
}
