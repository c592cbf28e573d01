/*
 * Frees the panel's background and border colors on dispose, since SWT colors created with a
 * constructor must be released explicitly.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DisposeColorsListener implements Listener {
  final RichContentPanel panel;

  DisposeColorsListener(RichContentPanel richContentPanel)
  {
    this.panel = richContentPanel;
  }

  @Override
  public void handleEvent(Event event) {
    this.panel.backgroundColor.dispose();
    this.panel.borderColor.dispose();
  }
}
