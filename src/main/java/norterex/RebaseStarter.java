/*
 * Runs once the required extension is confirmed enabled. It schedules RebaseComputation on the
 * host from the action's context instead of running the check inline.
 */
package norterex;

class RebaseStarter implements Runnable
{
  final HgRepositoryNode repository;
  final MercurialRebaseAction owner;

  RebaseStarter(MercurialRebaseAction owner, HgRepositoryNode repository)
  {
    this.owner = owner;
    this.repository = repository;
  }

  @Override
  public void run()
  {
    CommandHost host = owner.context.getSettings();
    host.schedule(new RebaseComputation(this, host));
  }
}
