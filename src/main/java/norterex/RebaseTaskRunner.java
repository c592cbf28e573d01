/*
 * Confirmation handler for the dialog shown while a rebase is in progress. Continue takes
 * precedence: if it is enabled, a continue operation runs. Otherwise, if abort is enabled, a skip
 * operation runs. With neither enabled it throws RegistrationException. The chosen operation
 * executes on the context's host.
 */
package norterex;

final class RebaseTaskRunner extends ConfirmOrDeclineAction
{
  final OperationInProgressDialog rebaseTask;
  final RepoState repository;
  final MercurialViewContext context;

  RebaseTaskRunner(OperationInProgressDialog rebaseTask, RepoState repository, MercurialViewContext context)
  {
    super();
    this.rebaseTask = rebaseTask;
    this.repository = repository;
    this.context = context;
  }

  @Override
  protected void onConfirmed()
  {
    KeySetOperation context;
    if (rebaseTask.isContinueEnabled()) {
      context = new RebaseContinueOperation(repository);
    }
    else if (rebaseTask.isAbortEnabled()) {
      context = new RebaseSkipOperation(repository);
    } else {
      throw new RegistrationException();
    }
    this.context.getSettings().execute(context, new BaseOutputSource(RebaseTexts.rebaseName()));
  }
}
