/*
 * FileRevealer that reports a failed reveal in an asynchronous error dialog. The dialog takes the
 * About panel's title and owner, names the file manager and asks the user to open the directory
 * manually.
 */
package norterex;

import java.io.File;
import java.io.IOException;

class RevealSettingsAction extends FileRevealer {
  final AboutPanel panel;


  RevealSettingsAction(AboutPanel panel, TaskContext taskContext) {
    super(taskContext);
    this.panel = panel;
  }


  @Override
  protected void onRevealFailed(IOException e, File dir) {
    Dialogs.showErrorAsync(
        panel.getTitle(),
          "Could not reveal the settings directory in the " + getFileManagerName() + ".",
        "Please open it manually.",
        false,
        panel.getOwner());
  }

}
