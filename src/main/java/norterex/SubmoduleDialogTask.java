package norterex;

/**
 * Carries the init dialog's choices into a SubmoduleCheckoutTask once the user confirms, and
 * queues that task on the view's task queue.
 */
final class SubmoduleDialogTask extends ConfirmedAction
{
  final SubmoduleInitDialog dialog;
  final ViewActionContext taskRunner;
  final GitRepoSnapshot moduleInfo;
  final BranchCallback repoContext;
  final MenuItemNamer factory;

  SubmoduleDialogTask(SubmoduleInitDialog dialog, ViewActionContext taskRunner, GitRepoSnapshot moduleInfo, BranchCallback repoContext, MenuItemNamer factory)
  {
    this.dialog = dialog;
    this.taskRunner = taskRunner;
    this.moduleInfo = moduleInfo;
    this.repoContext = repoContext;
    this.factory = factory;
  }


  @Override
  protected void onConfirmed()
  {
    // The main check box value is passed in as the task's stopAfter flag, so checking it means no
    // finisher dialog follows.
    boolean forceInit = dialog.getLog();
    // False whenever the dialog showed no auto-init box.
    boolean forceRefresh = dialog.isAutoInitChecked();

    BaseOutputSource title = new BaseOutputSource(SubmoduleLabels.getInitializeSubmoduleText());
    taskRunner.getTaskQueue().execute(new SubmoduleCheckoutTask(this.moduleInfo, forceInit, forceRefresh, this.repoContext, this.factory), title);
  }
}
