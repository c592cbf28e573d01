package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Combo whose items are BranchInfo objects, labelled by branch name.
 */
class RevisionCombo extends ObjectListField {

  final RevisionSelector owner;

  RevisionCombo(final RevisionSelector revisionSelector, final String text,
      final Composite composite) {
    super(text, composite);
    owner = revisionSelector;
  }

  @NotNull
  protected String getBranchName(@NotNull final BranchInfo info) {
    final String name = info.getName();
    return name;
  }

  @Override
  @NotNull
  protected String toLabel(@NotNull final Object item) {
    // Every item must be a BranchInfo, or this cast fails.
    final String label = getBranchName((BranchInfo) item);
    return label;
  }
}
