/*
 * Dialog button action that compares a chosen working tree file with a repository file. The
 * constructor takes its label from the dialog's two revisions and its enabled state from
 * fromRepository or fromLocal. On execution it checks the chosen file and stores its path relative
 * to the repository file in the owner. It then records which button was pressed in confirmed and
 * closes the dialog.
 */
package norterex;

import java.io.File;

class CompareWorkingTreeAction extends UiAction {
  private final boolean before;
  final CompareLocalFileDialog owner;

  public CompareWorkingTreeAction(CompareLocalFileDialog dialog, boolean before) {
    super();
    this.owner = dialog;
    this.before = before;
    RevisionTarget firstRevision = owner.firstRevision;
    RevisionTarget secondRevision = owner.secondRevision;
    String str;
    if (firstRevision instanceof CommitRevisionTarget && secondRevision instanceof CommitRevisionTarget) {
      // When both targets are commits, the 'before' button names the second commit and the other
      // button names the first.
      str = before
             ? "Compare With " + ShortSha.shortenSource(((CommitRevisionTarget) secondRevision).getTarget())
             : "Compare With " + ShortSha.shortenSource(((CommitRevisionTarget) firstRevision).getTarget());
    } else {
      str = before ? "Compare Before" : "Compare After";
    }
    setName(str);
    setEnabledByUser(before ? owner.fromRepository : owner.fromLocal);
  }

  @Override
  protected void executeAction() {
    try {
      File file = owner.localFileChooser.getFile();
      owner.comparison = file != null ? PathUtils2.relativize(owner.repositoryFile, file) : null;
      if (file == null || owner.comparison == null || !file.isFile()) {
        throw new UserException(owner.localFileChooser.getField(),
           "No (valid) working tree file selected.",
           "Please select the working tree file that you want to compare with the repository file content.");
      }
    } catch (UserException ex) {
      ExceptionDisplay.show(ex, owner.getOwner());
      return;
    }
    owner.confirmed = before;
    owner.close(2);
  }
}
