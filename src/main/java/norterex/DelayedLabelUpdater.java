/*
 * Receives status text from callers and stores it on the privacy page under the page's monitor. It
 * then asks the inherited throttled task to run, and the run refreshes the label only once the
 * label has been created.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class DelayedLabelUpdater extends ThrottledTask implements TextSink {
  final PrivacyPage page;

  public DelayedLabelUpdater(PrivacyPage page, Disposable disposable) {
    super(100, true, disposable);
    this.page = page;
  }

  @Override
  public void setText(@Nullable String text) {
    synchronized (this.page) {
      this.page.statusText = text;
    }

    this.request(true);
  }

  @Override
  protected void doRun() {
    if (this.page.statusLabel != null) {
      PrivacyPage.triggerStatusUpdate(this.page);
    }

  }
}
