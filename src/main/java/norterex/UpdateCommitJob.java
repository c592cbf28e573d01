/*
 * Runs the update once its dialog is confirmed. It reads the dialog's option checkbox and selected
 * source at that moment and executes an UpdateToCommitOperation on the stored repository node,
 * with output named Update.
 */
package norterex;

class UpdateCommitJob extends ConfirmOrDeclineAction {

  final UpdateToCommitDialog job;
  final CommandHost executor;
  final HgRepositoryNode request;
  final HgUpdateAction owner;

  UpdateCommitJob(HgUpdateAction owner, UpdateToCommitDialog job, CommandHost executor, HgRepositoryNode request) {
    this.owner = owner;
    this.job = job;
    this.executor = executor;
    this.request = request;
  }

  @Override
  protected void onConfirmed() {
    boolean bookmark = this.job.isOptionChecked();
    TextSource2 source = this.job.getSelectedSource();
    this.executor.execute(new UpdateToCommitOperation(this.request, source, bookmark), new BaseOutputSource("Update"));
  }
}
