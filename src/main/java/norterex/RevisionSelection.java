/*
 * Holds selected repositories and repository groups together with a set of excluded repositories,
 * and derives three sets once in the constructor: the visible ones (selected minus excluded), the
 * pending ones (those whose isVisible is false) and one DirectoryRepository for each Git
 * repository. The given sets are kept by reference, so changing them afterwards would leave the
 * derived sets stale. collectRevisions expands the groups through a ClientContext while holding
 * its write lock, and collectVisible narrows that result with the excluded set.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionSelection {
   /**
    * EMPTY is built from empty sets, so all of its derived sets are empty and all of its counts
    * are zero.
    */
   public static final RevisionSelection EMPTY = new RevisionSelection(Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
   private final Set revisions;
   private final Set visibleRevisions;
   private final Set pendingRevisions;
   private final Set refs;
   private final Set excluded;
   private final Set derived;

   public RevisionSelection(@NotNull Set revisions, @NotNull Set refs, @NotNull Set excluded) {
      if (revisions == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (refs == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (excluded == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.revisions = revisions;
         this.refs = refs;
         this.excluded = excluded;
         this.visibleRevisions = new HashSet();
         // For example, revisions {a, b, c} with excluded {b} gives a visible count of 2; excluded
         // entries that are not among the revisions have no effect.
         this.visibleRevisions.addAll(revisions);
         this.visibleRevisions.removeAll(excluded);
         this.pendingRevisions = new HashSet();

         for (Repository revision : (Set<Repository>) revisions) {
            // Pending depends only on isVisible and is independent of the excluded set.
            if (!revision.isVisible()) {
               this.pendingRevisions.add(revision);
            }
         }

         this.derived = new HashSet();

         for (Repository revision : (Set<Repository>) revisions) {
            // Each Git repository adds a group for its absolute directory; repositories that are
            // not Git add nothing.
            if (revision.isGit()) {
               DirectoryRepository group = new DirectoryRepository(revision.getAbsoluteDirectory());
               this.derived.add(group);
            }
         }

      }
   }

   @Nullable
   public final Repository first() {
      return (Repository)CollectionUtils.findSingle(this.revisions);
   }

   public final Set getRevisions() {
      return Collections.unmodifiableSet(this.revisions);
   }

   public int getRevisionCount() {
      return this.revisions.size();
   }

   @NotNull
   public Set getPending() {
      Set result = Collections.unmodifiableSet(this.pendingRevisions);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "getPending"));
      } else {
         return result;
      }
   }

   public int getPendingCount() {
      return this.pendingRevisions.size();
   }

   public int getVisibleCount() {
      return this.visibleRevisions.size();
   }

   @Nullable
   public final RepositoryGroup firstRef() {
      RepositoryGroup first = (RepositoryGroup)CollectionUtils.findSingle(this.refs);
      return first;
   }

   @NotNull
   public final Set getRefs() {
      Set result = Collections.unmodifiableSet(this.refs);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "getRefs"));
      } else {
         return result;
      }
   }

   public int getRefCount() {
      return this.refs.size();
   }

   @NotNull
   public Set collectRevisions(@NotNull ClientContext context) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // The method starts from a copy, so adding group members never changes this selection.
         Set result = new HashSet(this.revisions);
         // The write lock is held while every group is expanded, and the finally block releases it
         // even if a lookup throws.
         context.writeLock();

         try {
            for (RepositoryGroup group : (Set<RepositoryGroup>) this.refs) {
               Set revisions = context.getGroupRepositories(group);
               result.addAll(revisions);
            }
         } finally {
            context.writeUnlock();
         }

         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "collectRevisions"));
         } else {
            return result;
         }
      }
   }

   public boolean hasExcluded() {
      for (Repository revision : (Set<Repository>) this.revisions) {
         // Returns true as soon as one selected repository is also excluded; for example,
         // revisions {a, b} with excluded {b} returns true.
         if (this.excluded.contains(revision)) {
            return true;
         }
      }

      return false;
   }

   @NotNull
   public Set collectVisible(@NotNull ClientContext context) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Set result = this.collectRevisions(context);
         // Keeps only the collected repositories that are in the excluded set; for example,
         // collected {a, b, c} with excluded {b} gives {b}.
         result.retainAll(this.excluded);
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "collectVisible"));
         } else {
            return result;
         }
      }
   }

   @NotNull
   public RepositoryNode4 getPrimary() {
      // The selected repository is preferred, and the group from firstRef is the fallback; both
      // are treated as RepositoryNode4 here.
      RepositoryNode4 result = this.first();
      if (result == null) {
         result = (RepositoryNode4)Assertions.checkNotNull(this.firstRef());
      }

      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "getPrimary"));
      } else {
         return result;
      }
   }

   @NotNull
   public Set getDerived() {
      Set result = Collections.unmodifiableSet(this.derived);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/RevisionSelection", "getDerived"));
      } else {
         return result;
      }
   }
}
