/*
 * Callback of a filtered scan started by RemoveAction. The resulting entry list goes to
 * removeFiles, which warns when it is empty or opens the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemoveResultHandler extends AbstractScanAction {

  final RemoveAction owner;

  RemoveResultHandler(final RemoveAction removeAction,
      final RefFilter refFilter, final Changeset changeset) {
    super(refFilter, changeset);
    owner = removeAction;
  }

  @Override
  protected void scanWith(@NotNull final EntryList entryList) {
    owner.removeFiles(entryList);
  }
}
