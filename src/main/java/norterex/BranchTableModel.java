/*
 * Matches branch table rows against their BranchName title, using the contains matcher factory
 * wrapped in the case-insensitive factory. extractText casts each row to BranchName, so a row of
 * any other type throws ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchTableModel extends DefaultMatcher {
  final FetchRemoteBranchesDialog dialog;

  BranchTableModel(FetchRemoteBranchesDialog dialog, boolean enabled) {
    super(enabled);
    this.dialog = dialog;
  }

  @Override
  protected @NotNull MatcherFactory getFactory() {
    return new CaseInsensitiveFactory(ContainsMatcherFactory.containsFactory);
  }

  protected @Nullable String getText(@NotNull BranchName branchName) {
    return branchName.getTitle();
  }

  @Override
  protected @Nullable String extractText(@NotNull Object item) {
    return getText((BranchName)item);
  }
}
