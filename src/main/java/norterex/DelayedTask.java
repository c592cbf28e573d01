package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link #onTick()} on the UI thread once the delay has passed after {@link #start()}, and
 * again after each further delay if it repeats. Starting it while it waits begins the delay anew,
 * so frequent starts are throttled to one tick. It stops by itself when the widget is disposed.
 * All methods must be called on the UI thread.
 */
public abstract class DelayedTask {
    private final int delayMillis;
    private final boolean repeat;
    @NotNull
    private final Widget widget;
    private final Runnable timer = this::fire;
    private boolean running;

    protected DelayedTask(int delayMillis, boolean repeat, @NotNull Widget widget) {
        this.delayMillis = delayMillis;
        this.repeat = repeat;
        this.widget = widget;
    }

    /**
     * Called on the UI thread when the delay has passed.
     */
    protected abstract void onTick();

    /**
     * Starts the delay, or starts it anew if it is already running.
     */
    public void start() {
        if (widget.isDisposed()) {
            return;
        }
        Display display = widget.getDisplay();
        if (running) {
            display.timerExec(-1, timer);
        }
        running = true;
        display.timerExec(delayMillis, timer);
    }

    /**
     * Stops the task; a tick that is waiting does not come.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (!widget.isDisposed()) {
            widget.getDisplay().timerExec(-1, timer);
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void fire() {
        if (!running) {
            return;
        }
        if (widget.isDisposed()) {
            running = false;
            return;
        }
        if (repeat) {
            widget.getDisplay().timerExec(delayMillis, timer);
        } else {
            running = false;
        }
        onTick();
    }
}
