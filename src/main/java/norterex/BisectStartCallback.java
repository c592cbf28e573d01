package norterex;

/**
 * Maps the two buttons of the start dialog to start modes.
 */
final class BisectStartCallback
  extends TwoOptionHandler
{
  final Repository2 bisect;
  final ActionContext2 context;
  
  BisectStartCallback(Repository2 bisect, ActionContext2 context)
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
