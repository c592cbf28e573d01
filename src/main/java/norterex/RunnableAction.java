/*
 * Adapts a Runnable to a confirm-or-decline callback, so the task runs only on confirmation.
 */
package norterex;

final class RunnableAction extends ConfirmOrDeclineAction {

    final Runnable task;

    RunnableAction(final Runnable task) {
        this.task = task;
    }

    @Override
    protected void onConfirmed() {
        task.run();
    }
}
