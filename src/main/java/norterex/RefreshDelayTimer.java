/*
 * Delay timer owned by one controller. Each run asks for an unforced refresh, which may restart
 * this timer to poll again.
 */
package norterex;

class RefreshDelayTimer
  extends ReschedulableTask
{
  final FileMonitorController owner;

  RefreshDelayTimer( FileMonitorController owner, long delayMillis, boolean cascadeInvocation ) {
    super( delayMillis, cascadeInvocation );

    this.owner = owner;
  }

  @Override
  protected void runTask() {
    owner.refreshNow( false );
  }
}
