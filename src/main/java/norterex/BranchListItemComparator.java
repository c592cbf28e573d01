/*
 * Supplies a branch item's name as the key for the inherited comparison.
 */
package norterex;

final class BranchListItemComparator extends NaturalKeyComparator {
  @Override
  protected String keyOf(Object branch) {
    return ((BranchListItem) branch).getName();
  }
}
