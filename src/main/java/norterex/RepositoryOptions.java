/*
 * Per-repository options: several inherited groups plus non-null getters for the cleanup, stash,
 * compare, conflict and flag options, and dirty, locked and bare queries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryOptions extends ActivityState, Checkable, TrackingSettings, HasChanges, GitOptionsGroup {
   @NotNull
   GcSettings getCleanupOptions();

   @NotNull
   AutoStashSettings getStashOptions();

   @NotNull
   WorkingTreeCompareSettings getCompareOptions();

   @NotNull
   ConflictOptions getConflictSolverOptions();

   @NotNull
   RepositoryFlags getRepositoryFlags();

   boolean isDirty();

   boolean isLocked();

   boolean isBare();
}
