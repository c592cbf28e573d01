/*
 * A progress indicator made of an outlined composite that holds a card panel with a determinate
 * bar and an indeterminate bar. setProgress stores values from any thread and requests a throttled
 * task, which is given 500 as its interval. showProgress runs on the SWT thread and picks which
 * bar to show, if any. Both methods write the shared current and total fields under this object's
 * lock, and ProgressUpdater reads them under the same lock.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;

final class ProgressWidget implements ProgressHandle {
  public ProgressWidget(@NotNull Composite composite) {
    this.composite = WidgetFactory.createOutlinedComposite(composite);
    this.container = new CardPanel(this.composite);
    this.bar = new ProgressBar(this.container, 0);
    // style 2: indeterminate bar for an unknown total
    this.busyBar = new ProgressBar(this.container, 2);
    WidgetFactory.resetProgressBar(this.bar);
    GridLayoutHelper grid = GridLayoutHelper.createGrid(this.composite);
    grid.addColumnGrow();
    grid.addRowScaled();
    grid.placeWithFlags(this.container, 0, 0, false, true, false, true);
    // No bar is shown until the first showProgress.
    this.container.showCard((Control) null);
    Layouts.cachePreferredSize(this.composite);
    this.refresher = new ProgressUpdater(this, 500, false, this.container);
  }
  private final Composite composite;
  private final CardPanel container;
  private final ProgressBar bar;
  private final ProgressBar busyBar;
  private final ThrottledTask refresher;

  long current;
  long total;

  @Override
  public Control getControl() {
    return this.composite;
  }

  @Override
  public void setProgress(long current, long total) {
    // Preconditions: 0 <= current <= total, where a total of 0 means the total is unknown.
    Assertions.check(current >= 0L);
    Assertions.check(total >= 0L);
    Assertions.check(current <= total);

    synchronized (this) {
      this.current = current;
      this.total = total;
    }

    this.refresher.request();
  }

  @Override
  public void showProgress(long current, long total) {
    UiThread.checkSwtThread();

    Assertions.check(current >= 0L);
    Assertions.check(total >= 0L);
    Assertions.check(current <= total);

    if (this.container.isDisposed()) {
      return;
    }

    // The values are stored here too, so a throttled run still pending from an earlier setProgress
    // shows these values rather than older ones.
    synchronized (this) {
      this.current = current;
      this.total = total;
    }

    // Card choice: a total of 0 shows the busy bar; a known total with current 0 shows no bar;
    // anything else shows the determinate bar. So (0,0) gives the busy bar, (0,10) shows nothing,
    // and (3,10) fills the bar to 3 of 10.
    if (total == 0L) {
      this.container.showCard(this.busyBar);
    } else {
      if (current == 0L) {
        this.container.showCard((Control) null);
      } else {
        this.container.showCard(this.bar);
        WidgetFactory.setProgress(current, total, this.bar);
      }
    }
  }
}
