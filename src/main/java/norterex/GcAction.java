/*
 * Once confirmed, queues a CleanupOperation for the snapshot on the owner's task queue, taking the
 * prune-recent and aggressive flags from the page as they stand at confirmation time.
 */
package norterex;

class GcAction extends ConfirmOrDeclineAction
{
  final GcOptionsPage collector;
  final GitRepoSnapshot repository;
  final GcOptionsAction owner;

  GcAction(GcOptionsAction owner, GcOptionsPage page, GitRepoSnapshot repository)
  {
    this.owner = owner;
    this.collector = page;
    this.repository = repository;
  }

  @Override
  protected void onConfirmed()
  {
    boolean log = this.collector.isPruneRecent();
    boolean aggressive = this.collector.isAggressive();
    this.owner.context.getTaskQueue().execute(new CleanupOperation(this.repository, log, aggressive), new BaseOutputSource("Run Garbage Collector"));
  }
}
