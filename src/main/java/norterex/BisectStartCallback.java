/*
 * Routes the answer from the start-bisect dialog to BisectHelper.startBisectTask: the primary
 * button starts with a bad HEAD, the secondary one without it.
 */
package norterex;

final class BisectStartCallback
  extends TwoOptionHandler
{
  final GitRepoSnapshot bisect;
  final ViewActionContext context;
  
  BisectStartCallback(GitRepoSnapshot bisect, ViewActionContext context)
  {
    this.bisect = bisect;
    this.context = context;
  }
  
  @Override
  protected void onPrimary()
  {
    BisectHelper.startBisectTask(true, bisect, context.getTaskQueue());
  }
  
  @Override
  protected void onSecondary()
  {
    BisectHelper.startBisectTask(false, bisect, context.getTaskQueue());
  }
}
