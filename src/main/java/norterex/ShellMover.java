/*
 * Starts an animated move of a shell to a target location by scheduling ShellMoveAnimation ticks
 * on the UI thread. Subclasses override onMoveFinished to act once the move ends.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ShellMover {
    public void moveShell(@NotNull Shell s, @NotNull Point bounds) {
        // animation steps in tenths of the distance, spread over 300 ms
        final int f = 1;
        final int n = 5;
        final int m = 9;
        final int[] steps = {0, f, n, m, 10};
        // 300 / 5 gives 60 ms between ticks.
        final int oneStep = 300 / steps.length;
        Point start = s.getLocation();
        UiThread.timerExec(oneStep, new ShellMoveAnimation(this, s, System.currentTimeMillis(), steps, start, bounds, oneStep));
    }

    protected void onMoveFinished() {}
}
