/*
 * Timer tick of an animated resize. The size is interpolated between the start and target sizes by
 * the current step, in tenths. Before each actual size change the owner is told the growth so far,
 * offset by how much each dimension shrinks overall. After the last step the exact target size is
 * applied, the shell is re-enabled and the owner is notified.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellResizeAnimation implements Runnable {
    final Shell shell;
    final long startTime;
    final int[] steps;
    final Point targetSize;
    final Point startSize;
    final int extraWidth;
    final int extraHeight;
    final int delayMs;
    final ShellResizer owner;

    ShellResizeAnimation(ShellResizer owner, Shell shell, long startTime, int[] steps, Point targetSize, Point startSize, int extraWidth, int extraHeight, int delayMs) {
        this.owner = owner;
        this.shell = shell;
        this.startTime = startTime;
        this.steps = steps;
        this.targetSize = targetSize;
        this.startSize = startSize;
        this.extraWidth = extraWidth;
        this.extraHeight = extraHeight;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        // A disposed shell stops the animation without calling the finish hook.
        if (this.shell.isDisposed()) {
            return;
        }
        int count = MathUtil.clamp(0, (int) ((System.currentTimeMillis() - startTime) * steps.length / 300L), steps.length - 1);
        int i = steps[count];

        int newWidth = startSize.x + (targetSize.x - startSize.x) * i / 10;
        int newHeight = startSize.y + (targetSize.y - startSize.y) * i / 10;
        Point size = shell.getSize();
        if (size.x != newWidth || size.y != newHeight) {


            // The reported delta is the change from the start plus extraWidth or extraHeight.
            // Shrinking from 400 to 300 wide gives extraWidth 100, so at step 5 the width of 350
            // reports -50 + 100 = 50.
            owner.onResizeStep((newWidth - startSize.x) +
                                   extraWidth, (newHeight - startSize.y) +
                    extraHeight);
            shell.setSize(newWidth, newHeight);
        }
        if (count + 1 < steps.length) {

            UiThread.timerExec(delayMs, this);
        } else {

            // The final tick reapplies the target size, then re-enables the input that resizeShell
            // disabled.
            shell.setSize(targetSize);
            shell.setEnabled(true);
            owner.onResizeFinished();
        }
    }
}
