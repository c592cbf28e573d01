/*
 * Holds the two trackers registered for one model: a required working-tree tracker and an
 * admin-directory tracker that may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefreshPair {
  final ProjectModelController workingTreeTracker;
  final ProjectModelController adminTracker;

  public RefreshPair(@NotNull ProjectModelController workingTreeTracker, @Nullable ProjectModelController adminTracker) {
    this.workingTreeTracker = workingTreeTracker;
    this.adminTracker = adminTracker;
  }
}
