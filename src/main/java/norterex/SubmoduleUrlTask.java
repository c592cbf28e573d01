package norterex;

/**
 * Turns the URL dialog's result into a SubmoduleConfigTask and queues it when the user confirms.
 */
final class SubmoduleUrlTask extends ConfirmedAction
{
  final SubmoduleUrlDialog dialog;
  final ViewActionContext taskRunner;
  final KeyedSource submodule;
  final BranchCallback repoContext;
  final MenuItemNamer factory;
  final BaseOutputSource title;

  SubmoduleUrlTask(SubmoduleUrlDialog dialog, ViewActionContext taskRunner, KeyedSource submodule,
                   BranchCallback repoContext, MenuItemNamer factory, BaseOutputSource title)
  {
    this.dialog = dialog;
    this.taskRunner = taskRunner;
    this.submodule = submodule;
    this.repoContext = repoContext;
    this.factory = factory;
    this.title = title;
  }

  @Override
  protected void onConfirmed()
  {
    RemoteLocation url = RemoteLocation.parse(dialog.getUrl());
    // True only when the initialize-and-pull button was used; it becomes the task's updateConfig
    // flag.
    boolean updateMain = dialog.isConfirmed();
    taskRunner.getTaskQueue().execute(new SubmoduleConfigTask(submodule, url, updateMain, repoContext, factory), title);
  }
}
