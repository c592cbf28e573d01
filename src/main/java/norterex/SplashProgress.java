/*
 * Forwards startup progress text and fractions to the splash label and bar, running each update on
 * the UI thread.
 */
package norterex;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

final class SplashProgress implements ProgressMonitor {
    final Label label;
    final ProgressBar bar;

    SplashProgress(Label label, ProgressBar bar) {
        this.label = label;
        this.bar = bar;
    }

    @Override
    public void setText(String text) {
        // Returns early once the splash is closed, which also skips logging.
        if (label.isDisposed()) {
            return;
        }

        SplashScreen.log.info("progress: " + text);

        UiThread.syncExecUnlessDisposed(() -> label.setText(TextUtils.nullToEmpty(text)), label);
    }

    @Override
    public void setProgress(long current, long total) {
        if (bar.isDisposed()) {
            return;
        }

        // Converts to a percent for the 0 to 100 bar, e.g. 30 of 120 gives 25.
        UiThread.syncExecUnlessDisposed(() -> bar.setSelection(MathUtil.clamp(0, (int)Math.round(current*100./total), 100)), bar);
    }
}
