/*
 * Judges two ProjectFlagged items equal when their repo directories match, compared null-safely
 * via Objects.equals, and their checked flags agree.
 */
package norterex;

import java.util.Objects;

class BranchItemComparator implements Equivalence {

  BranchItemComparator(ConflictMergePanel owner) {
    this.owner = owner;
  }

  public boolean sameItem(ProjectFlagged item1, ProjectFlagged item2) {
    return Objects.equals(item1.getRepoDirectory(), item2.getRepoDirectory()) &&
      item1.isChecked() == item2.isChecked();
  }

  @Override
  public boolean areEqual(Object obj1, Object obj2) {
    // Both arguments must be ProjectFlagged, or the cast throws ClassCastException.
    return sameItem((ProjectFlagged) obj1, (ProjectFlagged) obj2);
  }

  private final ConflictMergePanel owner;
}
