/*
 * Supplies the text of the fetch dialog's branch table column, showing each row as its BranchName
 * title; a row that is not a BranchName makes the cast in computeText throw ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BranchLabelColumn extends TextOrderedColumn {
  final FetchRemoteBranchesDialog dialog;

  BranchLabelColumn(FetchRemoteBranchesDialog dialog, String columnName) {
    super(columnName);
    this.dialog = dialog;
  }

  public String getBranchName(@NotNull BranchName branchName) {
    return branchName.getTitle();
  }

  @Override
  public String computeText(@NotNull Object item) {
    return getBranchName((BranchName)item);
  }
}
