/*
 * Shows progress in a status bar control, and also on the shell's taskbar entry when one exists.
 * The control stays hidden until the first report. reset hides it again and starts the taskbar
 * progress. Calls must come from the SWT thread and must satisfy 0 ≤ value ≤ max.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ProgressOverlay implements ProgressHandle {

  private final ProgressHandle view;
  private final TaskBarProgress statusBar;

  public ProgressOverlay(@NotNull Composite shell) {
    this.view = StatusBarService.createProgress(shell);
    this.statusBar = TaskBarProgress.forShell(shell.getShell());

    // The constructor resets, so the control begins hidden at 0 out of 1.
    this.reset();
  }

  @Override
  public void setProgress(long value, long max) {
    UiThread.checkSwtThread();
    Assertions.check(value >= 0L);
    Assertions.check(max >= 0L);
    Assertions.check(value <= max);

    // Reports that arrive after the control is disposed are ignored, and the taskbar is not
    // updated either.
    if (this.view.getControl().isDisposed()) {
      return;
    }

    if (this.view.getControl().getVisible()) {
      this.view.setProgress(value, max);
    } else {
      // The first report after a reset uses showProgress and then makes the control visible.
      this.view.showProgress(value, max);
      this.view.getControl().setVisible(true);
    }

    this.updateStatus(value, max);
  }

  @Override
  public void showProgress(long value, long max) {
    this.setProgress(value, max);
  }

  @Override
  public Control getControl() {
    return this.view.getControl();
  }

  public void reset() {
    UiThread.checkSwtThread();
    this.view.getControl().setVisible(false);
    this.view.showProgress(0L, 1L);
    // TaskBarProgress.forShell may return null, so every taskbar call is guarded.
    if (this.statusBar != null) {
      this.statusBar.startProgress();
    }
  }

  public boolean isDisposed() {
    return this.view.getControl().isDisposed();
  }

  private void updateStatus(long value, long max) {
    if (this.statusBar == null) {
      return;
    }
    // A max of 0 marks the taskbar progress as busy instead of dividing by zero.
    if (max == 0L) {
      this.statusBar.setBusy();
    } else {
      // The percentage is rounded and clamped, so a value of 1 with a max of 3 gives 33.
      int percent = MathUtil.clamp(0, (int) Math.round(value * 100.0 / max), 100);
      this.statusBar.setProgress(percent);
    }
  }
}
