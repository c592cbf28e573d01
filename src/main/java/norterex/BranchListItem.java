/*
 * Holds one branch together with its commit and its head, expanded and important flags, and
 * filters lists of these entries into lists of branch names. filterItems sorts each entry into a
 * local, remote-tracking or other category, in that order, and keeps the name only if its category
 * was asked for. The flags and the branch are fixed at construction. The ColorSource queries
 * answer from the flags and from the branch name.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchListItem extends ColorSource {

   @NotNull
   public static List filterItems(@NotNull List allBranches,
                                  boolean showLocal,
                                  boolean includeHead,
                                  boolean showRemote,
                                  boolean showOther,
                                  boolean showSubmodules,
                                  @Nullable BranchName headBranch)
   {
      // At least one of the local, remote or other categories must be requested.
      Assertions.check(showLocal || showRemote || showOther);

      // The result holds BranchName values, not BranchListItem entries.
      List result = new ArrayList(allBranches.size());

      Iterator iterator = allBranches.iterator();

      while (iterator.hasNext()) {
         BranchListItem item = (BranchListItem)iterator.next();

         // With showSubmodules set, only entries marked important are kept.
         if (showSubmodules && !item.important)
            continue;

         BranchName name = item.branch;

         // The given head branch is always left out, whichever category it falls in.
         if (headBranch != null && Objects.equals(headBranch, name))
            continue;

         // Categories are checked in order and each name is added at most once. A local branch is
         // never also tested as remote or other. A head entry is skipped only when it is local and
         // includeHead is false.
         if (showLocal && name.isBranch()) {
            if (!includeHead && item.head)
               continue;

            result.add(name);
            continue;
         }

         if (showRemote && name.isRemoteTracking(true)) {
            result.add(name);
            continue;
         }

         if (showOther && name.isOther())
            result.add(name);
      }

      return result;
   }

   private final BranchName branch;
   private final TextSource2 commit;
   private final boolean head;
   private final boolean expanded;
   private final boolean important;

   public BranchListItem(@NotNull BranchName branch,
                         @NotNull TextSource2 commit,
                         boolean head,
                         boolean expanded,
                         boolean important)
   {
      this.branch = branch;
      this.commit = commit;
      this.head = head;
      this.expanded = expanded;
      this.important = important;
   }

   @Override
   public boolean isHead() {
      // isHead and isCurrentHead both report the same head flag.
      return head;
   }

   @Override
   public boolean isCurrentHead() {
      return head;
   }

   @Override
   public boolean isFlagged() {
      // Entries whose branch falls in the "other" category count as flagged.
      return this.branch.isOther();
   }

   @Override
   public boolean isImportant() {
      return important;
   }

   @Override
   @NotNull
   public String getName() {
      return this.branch.getTitle();
   }

   @Override
   @NotNull
   public String getFullName() {
      return this.branch.refName();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null || obj.getClass() != this.getClass())
         return false;

      BranchListItem other = (BranchListItem)obj;
      // Equality uses the branch and the head flag. hashCode uses only the branch, so equal
      // entries always hash the same.
      return Objects.equals(branch, other.branch) && this.head == other.head;
   }

   @Override
   public int hashCode() {
      return branch.hashCode();
   }

   @Override
   public String toString() {
      return branch.toString() + "(head=" + head + ")";
   }

   @NotNull
   public BranchName getBranch() {
      return this.branch;
   }

   @NotNull
   public TextSource2 getCommit() {
      return this.commit;
   }

   public boolean isMergeable() {
      return this.branch.isRemoteTracking(true);
   }

   public boolean isHeadOnly() {
      // Reports whether the branch is a local branch.
      return this.branch.isBranch();
   }

   public boolean isSelected() {
      return this.expanded;
   }
}
