package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Checks whether a file exists, is no directory and is readable.
 */
public final class FileExistenceValidator implements FileAction {
  private final String dialogTitle;

  public FileExistenceValidator(@NotNull String dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  /**
   * Exactly one of onSuccess or onFailure is called; on a failed check onFailure runs only after the
   * warning is closed.
   */
  @Override
  public void resolve(@NotNull File file, boolean overwritingEnabled, @NotNull DialogParent parent, @NotNull ChangeSink changeSink) {
    if (!file.exists()) {
      BaseDialog dialog = MessageDialog.showWarning(dialogTitle, "The file '" + file.getName() + "' does not exist.", "Please choose an existing one.", false, parent);
      showDialog(changeSink, dialog);
    }
    else if (file.isDirectory()) {
      BaseDialog dialog = MessageDialog.showWarning(dialogTitle, "The selected '" + file.getName() + "' is no file.", "Please choose a file.", false, parent);
      showDialog(changeSink, dialog);
    }
    else if (!file.canRead()) {
      BaseDialog dialog = MessageDialog.showWarning(dialogTitle, "The file '" + file.getName() + "' isn't readable.", "Please check the file system permissions.", false, parent);
      showDialog(changeSink, dialog);
    }
    else {
      changeSink.onSuccess();
    }
  }

  private void showDialog(final ChangeSink changeSink, BaseDialog dialog) {
    dialog.show(option -> changeSink.onFailure());
  }
}
