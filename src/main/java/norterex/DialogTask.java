/*
 * Shows a dialog on the UI thread for a caller on another thread and blocks that caller until the
 * dialog reports an option. Each result getter calls awaitResult, which synchronously opens the
 * dialog from createDialog with this task as its OptionHandler. It then waits on a semaphore that
 * handleOption releases.
 */
package norterex;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogTask implements OptionHandler {
    /**
     * Starts with no permits, so awaitResult blocks until handleOption releases one.
     */
    private final Semaphore resultLatch = new Semaphore(0);
    private volatile int option;
    protected volatile BaseDialog dialog;

    @NotNull
    protected abstract BaseDialog createDialog();

    protected DialogTask() {
    }

    public void handleOption(int option) {
        this.option = option;
        this.resultLatch.release();
    }

    public boolean wasConfirmed() {
        UiThread.checkNoSwtThread();
        this.awaitResult();
        // Option 2 is the only value counted as confirmed, here and in getConfirmedDialog.
        return this.option == 2;
    }

    public int getOption() {
        UiThread.checkNoSwtThread();
        this.awaitResult();
        return this.option;
    }

    @Nullable
    public BaseDialog getConfirmedDialog() {
        UiThread.checkNoSwtThread();
        this.awaitResult();
        return this.option == 2 ? this.dialog : null;
    }

    protected void openDialog() {
        BaseDialog created = this.createDialog();
        this.dialog = created;
        created.show(this);
    }

    private void awaitResult() {
        UiThread.syncExec(() -> {
            this.openDialog();
        });
        this.resultLatch.acquireUninterruptibly();
    }
}
