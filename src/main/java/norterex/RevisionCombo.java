package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Combo whose items are RemoteBranch objects, labelled by branch name.
 */
class RevisionCombo extends ObjectListField {

  final RevisionSelector owner;

  RevisionCombo(final RevisionSelector revisionSelector, final String text,
      final Composite composite) {
    super(text, composite);
    owner = revisionSelector;
  }

  @NotNull
  protected String getBranchName(@NotNull final RemoteBranch info) {
    final String name = info.getName();
    return name;
  }

  @Override
  @NotNull
  protected String toLabel(@NotNull final Object item) {
    // Every item must be a RemoteBranch, or this cast fails.
    return getBranchName((RemoteBranch) item);
  }
}
