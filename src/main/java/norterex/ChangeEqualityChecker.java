/*
 * Equivalence that ChangesViewModel uses to locate the shown change in a list. Two changes match
 * when their index paths are equal and their statuses return the very same root object.
 */
package norterex;

import java.util.Objects;

/**
 * Determines if changes are equal
 */
class ChangeEqualityChecker implements Equivalence {
  final ChangesViewModel owner;

  ChangeEqualityChecker(ChangesViewModel owner) {
    this.owner = owner;
  }

  public boolean sameChange(FileChange c1, FileChange c2) {
    return Objects.equals(c1.getIndexPath(), c2.getIndexPath()) &&
      c1.getStatus().getRoot() == c2.getStatus().getRoot();
  }

  @Override
  public boolean areEqual(Object argument, Object argument2) {
    return sameChange((FileChange) argument, (FileChange) argument2);
  }
}
