/*
 * Resizes a shell, instantly when it is hidden and otherwise through timed ShellResizeAnimation
 * ticks. Subclasses can hook each step and the end of the resize.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ShellResizer {
    public void resizeShell(@NotNull Shell shell, @NotNull Point newSize) {
        if (!shell.isVisible()) {

            // A hidden shell skips the animation, and its layout runs after the finish hook.
            shell.setSize(newSize);
            onResizeFinished();
            shell.layout(true, true);
            return;
        }

        Point oldSize = shell.getSize();
        // w0 and h0 hold how far each dimension shrinks, and are zero when it grows. Going from
        // 500 to 300 gives 200.
        int w0 = Math.max(0, oldSize.x - newSize.x);
        int h0 = Math.max(0, oldSize.y - newSize.y);
        // The shell stays disabled for the whole animation, and the last tick re-enables it.
        shell.setEnabled(false);
        // animation steps in tenths of the size change, spread over 300 ms
        final int f = 1;
        final int n = 5;
        final int m = 9;
        final int[] steps = {0, f, n, m, 10};
        final int oneStep = 300 / steps.length;
        UiThread.timerExec(oneStep, new ShellResizeAnimation(this, shell, System.currentTimeMillis(), steps, newSize, oldSize, w0, h0, oneStep));
    }

    protected void onResizeStep(int dw, int dh) {}

    protected void onResizeFinished() {}
}
