/*
 * Drives the operating system's task bar progress for a window. Progress is set as a percentage or
 * a fraction, or as busy or paused. Repeated calls for the same window share one instance cached
 * on the task item. Changes that leave the state unchanged skip the task bar update.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskBarProgress {
  /**
   * Key under which the shared instance is stored in the task item's data.
   */
  private static final String SHELL_STATUS_BAR_ICON = "shellStatusBarIcon";
  private final TaskItem taskItem;
  private int progressValue;
  private boolean indeterminate;

  /**
   * Returns null when the platform has no task bar or the top shell has no item.
   */
  public static @Nullable TaskBarProgress forShell(@NotNull Shell shell) {
    TaskBar taskBar = UiThread.getTaskBar();
    if (taskBar == null) {
      return null;
    }

    // Walks up the parent chain to the top-level shell, whose task item is used.
    while (true) {
      Shell parentShell = (Shell) shell.getParent();
      if (parentShell == null) {
        break;
      }

      shell = parentShell;
    }

    TaskItem taskItem = taskBar.getItem(shell);
    if (taskItem == null) {
      return null;
    }

    // Reusing the cached object keeps progress and pause state consistent across callers.
    Object data = taskItem.getData(SHELL_STATUS_BAR_ICON);
    if (data != null) {
      return (TaskBarProgress) data;
    }

    TaskBarProgress statusBar = new TaskBarProgress(taskItem);
    taskItem.setData(SHELL_STATUS_BAR_ICON, statusBar);
    return statusBar;
  }

  private TaskBarProgress(@NotNull TaskItem taskItem) {
    this.taskItem = taskItem;
  }

  /**
   * Only a real change triggers an update; a paused state overrides any progress value.
   */
  public void setPaused(boolean indeterminate) {
    if (indeterminate == this.indeterminate) {
      return;
    }

    this.indeterminate = indeterminate;

    updateTaskbar();
  }

  /**
   * On a new instance the value is already 0, so this makes no task bar call.
   */
  public void startProgress() {
    setProgressValue(0);
  }

  public void setBusy() {
    setProgressValue(-1);
  }

  public void setProgress(int progress) {
    Assertions.check(progress >= 0 && progress <= 100);
    setProgressValue(progress);
  }

  public void setProgressFraction(long progress, long total) {
    Assertions.check(progress >= 0);
    Assertions.check(total > 0);
    Assertions.check(progress <= total);
    // Rounds to a whole percent: 1 of 3 gives round(33.33) = 33.
    setProgressValue(MathUtil.clamp(0, (int) Math.round(100.0 * progress / total), 100));
  }

  /**
   * Unchanged values are ignored to avoid redundant task bar updates; -1 marks the busy state.
   */
  private void setProgressValue(int progressValue) {
    if (this.progressValue == progressValue) {
      return;
    }

    this.progressValue = progressValue;

    updateTaskbar();
  }

  /**
   * The task item may outlive the window; once disposed, updates stop. When paused, the bar is
   * shown full. A value of 0 uses the default state, so no progress is displayed.
   */
  private void updateTaskbar() {
    if (taskItem.isDisposed()) {
      return;
    }

    if (indeterminate) {
      taskItem.setProgress(100);
      taskItem.setProgressState(SWT.PAUSED);
    }
    else if (progressValue == -1) {
      taskItem.setProgressState(SWT.INDETERMINATE);
    }
    else {
      taskItem.setProgress(progressValue);
      taskItem.setProgressState(progressValue > 0 ? SWT.NORMAL : SWT.DEFAULT);
    }
  }
}
