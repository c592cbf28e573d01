/*
 * Shakes a dialog's shell sideways by moving it through a fixed list of x offsets from its
 * recorded location. Each tick of a repeating ShakeTask with interval 50 advances one step. The
 * last offset is 0, so the shell ends where it began.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class DialogShaker {
    private static final int[] SHAKE_OFFSETS = new int[]{10, -10, 5, -5, 0};
    private final BaseDialog dialog;
    private final DelayedTask timer;
    /**
     * Captured on the first start only, so later starts shake around the same point rather than a
     * displaced one.
     */
    private Point originalLocation;
    private int step;

    public DialogShaker(@NotNull BaseDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.dialog = dialog;
            this.timer = new ShakeTask(this, 50, true, dialog.getShell());
        }
    }

    public void start() {
        if (this.originalLocation == null) {
            Shell shell = this.dialog.getShell();
            this.originalLocation = shell.getLocation();
            // Added once, together with the location, so that a type-21 event on the shell stops
            // the timer.
            shell.addListener(21, (event) -> {
                this.timer.stop();
            });
        }

        this.step = 0;
        this.timer.start();
    }

    final void shakeStep() {
        // After the fifth offset, step equals 5 and the timer stops. A hidden shell neither moves
        // nor advances, so the sequence resumes when it is shown again.
        if (this.step == SHAKE_OFFSETS.length) {
            this.timer.stop();
        } else {
            Shell shell = this.dialog.getShell();
            if (shell.isVisible()) {
                shell.setLocation(this.originalLocation.x + SHAKE_OFFSETS[this.step], this.originalLocation.y);
                ++this.step;
            }
        }
    }
}
