/*
 * Orders the fetch dialog's branches by natural-key comparison of their titles; each item must be
 * a BranchName for the cast in keyOf to succeed.
 */
package norterex;

class FetchBranchComparator extends NaturalKeyComparator {
  final FetchRemoteBranchesDialog dialog;

  FetchBranchComparator(FetchRemoteBranchesDialog dialog) {
    this.dialog = dialog;
  }

  protected String getBranchName(BranchName branchName) {
    return branchName.getTitle();
  }

  @Override
  protected String keyOf(Object item) {
    return getBranchName((BranchName)item);
  }
}
