/*
 * UI action that opens the root directory of the selection model in the main view target through a
 * FileOpenListener, passing the clean flag given at construction.
 */
package norterex;

final class ShowMainTask extends UiAction {

  private final CommitSelectionModel view;
  private final FileOpenListener runner;
  private final boolean clean;

  public ShowMainTask(CommitSelectionModel view, FileOpenListener runner, boolean abort) {
    this.view = view;
    this.runner = runner;
    this.clean = abort;
  }

  @Override
  protected void executeAction() {
    this.runner.open(
        this.view.getRoot().getDirectory(), ViewTarget.main, this.clean);
  }
}
