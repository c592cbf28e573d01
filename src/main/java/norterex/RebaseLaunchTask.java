/*
 * Runs when the rebase dialog is confirmed. It takes the operation the dialog built and executes
 * it on the host captured by RebaseComputation, labelled with the rebase name.
 */
package norterex;

class RebaseLaunchTask extends ConfirmOrDeclineAction
{
  final RebaseDialog rebaseJob;
  final RebaseLaunchCallback owner;

  RebaseLaunchTask(RebaseLaunchCallback owner, RebaseDialog rebaseJob)
  {
    super();
    this.owner = owner;
    this.rebaseJob = rebaseJob;
  }

  @Override
  protected void onConfirmed()
  {
    CommandContext context = this.rebaseJob.createOperation();
    this.owner.owner.host.execute(context, new BaseOutputSource(RebaseTexts.rebaseName()));
  }
}
