/*
 * One timer tick of a shell move animation. It picks a step from the elapsed time and moves the
 * shell that fraction of the way from the start to the target. It reschedules itself until the
 * last step, then notifies the owner.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellMoveAnimation implements Runnable {
    final Shell s;
    final long startTime;
    final int[] steps;
    final Point start;
    final Point bounds;
    final int oneStep;
    final ShellMover owner;

    ShellMoveAnimation(ShellMover owner, Shell s, long startTime, int[] steps, Point start, Point bounds, int oneStep) {
        this.owner = owner;
        this.s = s;
        this.startTime = startTime;
        this.steps = steps;
        this.start = start;
        this.bounds = bounds;
        this.oneStep = oneStep;
    }

    @Override
    public void run() {
        // A disposed shell ends the animation early, but the owner is still told it finished.
        if (s.isDisposed()) {

            owner.onMoveFinished();
            return;
        }
        // Elapsed time is mapped onto the step table over 300 ms. With 5 steps, 120 ms gives
        // 120*5/300 = 2. Clamping keeps late ticks on the final step.
        int count = MathUtil.clamp(0, (int) ((System.currentTimeMillis() - startTime) * steps.length / 300L), steps.length - 1);
        int i = steps[count];

        // Each step is in tenths of the distance. A start x of 100, a target of 200 and step value
        // 5 give 150.
        int newLeft = (start.x + (bounds.x - start.x) * i / 10);
        int newTop = (start.y + (bounds.y - start.y) * i / 10);

        Point loc = s.getLocation();
        if (loc.x != newLeft || loc.y != newTop) {
            s.setLocation(newLeft, newTop);
        }
        if (count + 1 < steps.length) {
            UiThread.timerExec(oneStep, this);
        } else {
            owner.onMoveFinished();
        }
    }
}
