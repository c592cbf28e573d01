package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Merges bursts of resize events into one asynchronous size update.
 */
class DeferredResizeListener implements Listener {
  private boolean resizePending;
  final AbstractPanel owner;

  DeferredResizeListener(AbstractPanel owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event evt) {
    // Call for resize on an asynchronous SWT invocation

    // Multiple resizes are merged until the queued invocation runs
    if (resizePending) {
      return;
    }

    // Queue up for resize asynchronously
    resizePending = true;
    // Also a guard against reentry, since the flag stays set until the queued run clears it.
    owner.leftPane.getDisplay().asyncExec(
        new Runnable() {
          public void run() {
            // Update the size
            resizePending = false;
            // The panel may be disposed before the queued run executes.
            if (owner.leftPane.isDisposed()) {
              return;
            }

            int lHeader = owner.leftPane.getHeaderHeight();
            if (owner.leftPane.hasHeader()) {
              // The header height grows by the scale only when a header exists.
              lHeader += owner.leftPane.getScale();
            }
            int lHeight = owner.leftPane.getClientArea().height;
            // The footer is whatever remains; for example, size 500, client area 400 and header 30
            // give a footer of 70.
            int lFooter = owner.leftPane.getSize().y - lHeight - lHeader;
            sizeInstalled(lHeader, lFooter);
          }

          private void sizeInstalled(int head, int foot) {
            // Update the heights
            owner.panel.setSizeHint(head, foot);
            owner.panel.onSizeChanged(head, foot);
          }
        });
  }
}
