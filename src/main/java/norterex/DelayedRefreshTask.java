/*
 * One-shot timer on the SWT thread: schedule posts it with timerExec after delay milliseconds, and
 * run starts the owner's refresh state unless cancel has cleared the active flag first. All three
 * methods require the SWT thread.
 */
package norterex;

final class DelayedRefreshTask implements Runnable {
    final AsyncRefreshController owner;
    private boolean active;
    private final int delay;

    public DelayedRefreshTask(AsyncRefreshController owner, int delay) {
        this.owner = owner;
        this.active = true;
        this.delay = delay;
    }

    public synchronized void run() {
        UiThread.checkSwtThread();
        if(this.active) {
            this.owner.startRefresh();
        }

    }

    public void cancel() {
        UiThread.checkSwtThread();
        this.active = false;
    }

    public void schedule() {
        UiThread.checkSwtThread();
        UiThread.timerExec(this.delay, this);
    }
}
