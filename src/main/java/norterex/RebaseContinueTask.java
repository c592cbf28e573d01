/*
 * Confirm-dialog action that, once confirmed, runs the rebase continuation for its node through
 * the owning resolver's command host, with output labelled by the rebase name.
 */
package norterex;

class RebaseContinueTask extends ConfirmOrDeclineAction
{
  final HgRepositoryNode conflict;
  final ConflictResolver2 owner;

  RebaseContinueTask( ConflictResolver2 owner, HgRepositoryNode conflict )
  {
    this.owner = owner;
    this.conflict = conflict;
  }

  @Override
  protected void onConfirmed()
  {
    CommandHost bc = this.owner.runner.getSettings();
    bc.execute( new RebaseContinueOperation( conflict ), new BaseOutputSource( RebaseTexts.rebaseName() ) );
  }
}
