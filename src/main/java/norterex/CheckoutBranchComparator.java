/*
 * Sorts entries by their BranchName title, which keyOf supplies as the key for the inherited
 * comparison.
 */
package norterex;

final class CheckoutBranchComparator extends NaturalKeyComparator {
    protected String getBranchName(BranchName branchName) {
        return branchName.getTitle();
    }

    @Override
    protected String keyOf(Object entry) {
        return this.getBranchName((BranchName) entry);
    }
}
