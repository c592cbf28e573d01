/*
 * Runs after the strip confirmation is accepted. It builds a KeyedOperation for the captured
 * repository and the commit's revision, then executes it on the action context's host, labelled
 * Strip Commit.
 */
package norterex;

class StripCommitJob extends ConfirmOrDeclineAction
{
  final LogEntry commit;
  final StripConfirmation confirmation;

  StripCommitJob(StripConfirmation confirmation, LogEntry commit)
  {
    super();
    this.confirmation = confirmation;
    this.commit = commit;
  }

  @Override
  protected void onConfirmed()
  {
    CommandContext context = new KeyedOperation(confirmation.repository, commit.getRevision());
    confirmation.action.context.getSettings().execute(context, new BaseOutputSource("Strip Commit"));
  }
}
