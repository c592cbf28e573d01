/*
 * Removes files from version control for the current repository selection. Without a single
 * selected directory entry, every listed file with a removable status goes to removeFiles, which
 * warns on an empty list or opens RemoveDialog; confirming it runs RemoveConfirmedAction. An
 * ignored or untracked single entry gets a delete confirmation handled by RemoveConfirmAction. Any
 * other single entry is handed to RemoveResultHandler, which passes its entry list to removeFiles.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoveAction extends MercurialActionBase {

  /**
   * Statuses a file must have to be offered for removal. The same set filters both listed and
   * scanned entries.
   */
  private static final Set /* <StatusType> */ removableStates = StatusType
      .setOf(StatusType.ADDED, StatusType.COPIED, StatusType.MISSING,
          StatusType.MODIFIED, StatusType.MERGED,
          StatusType.UNCHANGED);
  private static final Set /* <FileStatus> */ directoryStates = FileStatus
      .of(FileStatus.TRACKED, FileStatus.UNTRACKED);
  private final Settings removeSettings;
  private final WindowStateProvider settings;

  public RemoveAction(@NotNull final HgRepositorySelection selection,
      @NotNull final Settings removeSettings,
      @NotNull final WindowStateProvider settings,
      @NotNull final MercurialViewContext context) {
    super(selection, context);
    this.removeSettings = removeSettings;
    this.settings = settings;
    register();
  }

  @Override
  protected void performOn(@NotNull final HgRepositorySelection context) {
    final LocalChange localChange = context.getDirectoryModel()
        .getSingle();
    if (localChange == null) {
      final SetRefFilter filter = new SetRefFilter(removableStates);
      removeFiles(EntryList.fromSource(context.getListModel(),
          filter));
    } else {
      final Changeset changeset = localChange.getStatus();
      final FileStatus status = localChange.getFileStatus();
      // For untracked or ignored entries, the only path offered is a confirmation with a deletion
      // warning, followed by RemoveOperation with local deletion on.
      if (status == FileStatus.IGNORED
          || status == FileStatus.UNTRACKED) {
        final String removeLabel = RemoveTexts
            .getRemoveLabel();
        final String path = changeset.getFile().getAbsolutePath();
        final String message = RemoveTexts
            .getUntrackedDirMessage(path);
        final String title = RemoveTexts.getRemoveTitle();
        new CheckboxDialog(removeLabel, message,
            RemoveTexts.getDeleteWarning(), title, true, null,
            this.context.getDialogParent())
            .showAndRunOnConfirm(new RemoveConfirmAction(this,
                changeset));
      } else {
        final SetRefFilter filter = new SetRefFilter(removableStates);
        // Other single entries are processed later with the removable-status filter, and the
        // runner hands the resulting entries to removeFiles.
        this.context.getSettings().setRunner(new RemoveResultHandler(this, filter,
            changeset));
      }
    }
  }

  void removeFiles(@NotNull final EntryList entryList) {
    // An empty list only shows an asynchronous warning; no dialog or operation starts.
    if (entryList.isEmpty()) {
      Dialogs.showWarningAsync(RemoveTexts.getRemoveLabel(),
          "There is nothing to remove.",
          "No file which could be removed from version control could be found.",
          false, context.getDialogParent());
    } else {
      final RemoveDialog dialog = new RemoveDialog(entryList, settings,
          removeSettings, context.getDialogParent());
      dialog.show(new RemoveConfirmedAction(this, dialog));
    }
  }

  @Override
  protected boolean isApplicableTo(@NotNull final HgRepositorySelection context) {
    // Enabled when any listed file has a removable status, or when a single non-repository entry
    // has tracked or untracked status.
    if (context.getListModel().hasAnyStatus(removableStates)) {
      return true;
    }
    final CommitSelection selection = context.getDirectoryModel();
    final LocalChange singleFile = selection.getSingle();
    return singleFile != null
        && !singleFile.getStatus().getKind().isRepository()
        && selection.containsAny(directoryStates);
  }
}
