/*
 * Runs one queued completion request on the executor, and skips it if the owner has queued a newer
 * one since.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CompletionTask implements Runnable {

    final CaretState request;
    final FlushingConsumer callback;
    final Control control;
    final FocusSelector owner;

    CompletionTask(FocusSelector owner, CaretState request, FlushingConsumer callback,
                   Control control) {
        this.owner = owner;
        this.request = request;
        this.callback = callback;
        this.control = control;
    }

    @Override
    public void run() {
        if (owner.pendingTask != this) {
            return;
        }
        // Passes itself as the cancel token, so results are dropped after a newer task replaces
        // it.
        owner.completePath(request, new CompletionCallback(this, this));
    }
}
