/*
 * Remembers which control held focus around events on a PaneContainer's slider and hands focus
 * back to it. A type 6 event records the current focus and installs a display-wide filter for type
 * 15. Types 7 and 12 remove that filter, and type 4 restores the remembered control.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class FocusTrackingListener implements Listener
{

	private Control lastFocused;
	final PaneContainer owner;

	FocusTrackingListener(PaneContainer container)
	{
		owner = container;
	}

	@Override
	public void handleEvent(Event event)
	{
		if (event.type == 15)
		{
			// Focus events from the slider itself are ignored, so the slider never becomes the
			// control that focus returns to.
			if (event.widget != owner.scrollBar) {
				lastFocused = (Control) event.widget;
			}
		}
		else if (event.type == 6)
		{
			lastFocused = event.display.getFocusControl();
			// The filter sees type 15 events for every widget on the display, not just the slider,
			// until it is removed below.
			event.display.addFilter(15, this);
		}
		else if (event.type == 7 || event.type == 12)
		{
			event.display.removeFilter(15, this);
		}
		else if (event.type == 4 && lastFocused != null && !lastFocused.isDisposed())
		{
			// Skipped when the remembered control was disposed, because SWT throws when setFocus
			// is called on a disposed widget.
			lastFocused.setFocus();
		}
	}

}
