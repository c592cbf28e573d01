package norterex;

/**
 * Reads the wizard's choices when the user confirms and queues an SvnSubmoduleInitTask for the
 * chosen submodule with the shared title.
 */
final class SubmoduleOperationTask extends ConfirmedAction
{
  final SubmoduleWizard operation;
  final ViewActionContext taskRunner;
  final KeyedSource submodule;
  final BranchCallback repoContext;
  final MenuItemNamer factory;
  final SvnCloneManager callback;
  final BaseOutputSource title;

  SubmoduleOperationTask(SubmoduleWizard operation, ViewActionContext taskRunner, KeyedSource submodule, BranchCallback repoContext, MenuItemNamer factory, SvnCloneManager callback, BaseOutputSource title)
  {
    this.operation = operation;
    this.taskRunner = taskRunner;
    this.submodule = submodule;
    this.repoContext = repoContext;
    this.factory = factory;
    this.callback = callback;
    this.title = title;
  }


  @Override
  protected void onConfirmed()
  {
    RepoLocation target = operation.getSelectedTarget();
    boolean force = operation.isOptionChecked();
    // The wizard's snapshot choice becomes the task's flag for updating the main repository.
    boolean updateMain = operation.isSnapshot();
    taskRunner.getTaskQueue().execute(new SvnSubmoduleInitTask(submodule, target, force, updateMain, repoContext, factory, callback), title);
  }
}
