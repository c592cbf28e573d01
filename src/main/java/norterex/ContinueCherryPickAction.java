/*
 * Confirm-dialog action that, once confirmed, runs the cherry-pick continuation for its node
 * through the owning resolver's command host, with output labelled by the cherry-pick action name.
 */
package norterex;

class ContinueCherryPickAction extends ConfirmOrDeclineAction
{
  final HgRepositoryNode conflict;
  final ConflictResolver2 owner;

  ContinueCherryPickAction( ConflictResolver2 owner, HgRepositoryNode conflict )
  {
    this.owner = owner;
    this.conflict = conflict;
  }

  @Override
  protected void onConfirmed()
  {
    CommandHost bc = this.owner.runner.getSettings();
    bc.execute( new CherryPickContinueOperation( conflict ), new BaseOutputSource( CherryPickTexts.actionName() ) );
  }
}
