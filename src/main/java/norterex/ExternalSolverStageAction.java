/*
 * When the external-solver dialog is confirmed, this asks the owning StageConflictPrompt to stage
 * its file.
 */
package norterex;

class ExternalSolverStageAction extends ConfirmOrDeclineAction {

  final StageConflictPrompt owner;


  ExternalSolverStageAction (final StageConflictPrompt owner) {

    this.owner = owner;
  }

  @Override
  protected void onConfirmed () {

    owner.stageFile();
  }
}
